package com.android.steadywork.viewmodel.request

import com.android.steadywork.app.network.apiService
import com.android.steadywork.data.model.bean.workspace.ScheduleRemindBean
import com.android.steadywork.data.model.bean.workspace.TodoRemindBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestCalendarViewModel : BaseViewModel() {
    /**
     * Set once per getTodoReminder call: the reminder list on success, or the failure.
     */
    var getTodoReminderResult = UnPeekLiveData<ResultState<MutableList<TodoRemindBean>>>()

    var getScheduleReminderResult = UnPeekLiveData<ResultState<MutableList<ScheduleRemindBean>>>()

    /**
     * 获取待办提醒
     */
    fun getTodoReminder() {
        // The third argument false, the isShowDialog place that getConfig also fills, shows no
        // loading dialog while the reminders load.
        request({ apiService.getTodoReminder() }, getTodoReminderResult, false, "")
    }

    /**
     * 获取日程提醒
     */
    fun getScheduleReminder() {
        request({ apiService.getScheduleReminder() }, getScheduleReminderResult, false, "")
    }
}
