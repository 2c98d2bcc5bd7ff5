/*
 * Loads groups and group members from the API, each into its own result holder. Two calls hand
 * request one more argument, a PushBean or a SystemMessageBean, which comes back with the result.
 * The observer can then tell which notification or call the result belongs to without keeping
 * state of its own. getBatchGroup and getBatchGroupByPush hit the same endpoint but fill separate
 * holders, so an observer of one does not react to the other's results.
 */
package com.android.steadywork.viewmodel.request

import com.android.steadywork.app.network.apiService
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import com.im.imsdk.bean.message.SystemMessageBean
import com.im.imsdk.push.PushBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestGroupViewModel : BaseViewModel() {
    var getBatchGroupResult = UnPeekLiveData<ResultState<MutableList<SGroupInfoBean>>>()

    /** Groups fetched to open a notification; the attached parameter is its PushBean. */
    var getBatchGroupByPushResult = UnPeekLiveData<ResultState<MutableList<SGroupInfoBean>>>()

    /** Members of a group with a call; the attached parameter is the call's SystemMessageBean. */
    var getGroupUserResult = UnPeekLiveData<ResultState<MutableList<SGroupUserInfoBean>>>()

    /**
     * 批量获取群信息
     */
    fun getBatchGroup(groupIds: ArrayList<String>, tenantId: Int, isShowDialog: Boolean) {
        request({ apiService.getBatchGroup(groupIds, tenantId) }, getBatchGroupResult, isShowDialog, "")
    }

    /**
     * 点击通知时获取群信息，pushBean 随结果一起返回
     */
    fun getBatchGroupByPush(groupIds: MutableList<String>, tenantId: Int, isShowDialog: Boolean, pushBean: PushBean) {
        request(
            { apiService.getBatchGroup(groupIds, tenantId) },
            getBatchGroupByPushResult,
            isShowDialog,
            "",
            pushBean
        )
    }

    /**
     * 获取群成员，systemMessageBean 随结果一起返回
     */
    fun getGroupUser(groupIds: MutableList<String>, tenantId: Int, systemMessageBean: SystemMessageBean) {
        // The loading dialog is fixed off here, while both group calls leave that choice to their
        // caller.
        request(
            { apiService.getGroupUser(groupIds, tenantId) },
            getGroupUserResult,
            false,
            "",
            systemMessageBean
        )
    }
}
