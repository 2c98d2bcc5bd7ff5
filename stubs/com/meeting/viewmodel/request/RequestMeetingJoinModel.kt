// Stand-in for the maker's meeting SDK (not served by any registry): joining meetings. Both calls
// need the meeting server, which isn't here: the look-up posts an Error to simpleInfoResult (with
// the meeting number attached), the notification answer is only logged.
package com.meeting.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.meeting.data.model.DealnotificationReq
import com.meeting.data.model.SimpleInfoBean
import com.meeting.meetingServiceUnavailable
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.state.ResultState

class RequestMeetingJoinModel : BaseViewModel() {
    val simpleInfoResult = MutableLiveData<ResultState<SimpleInfoBean>>()

    fun getMeetingInfoByMeetingNum(meetingNum: String) {
        simpleInfoResult.postValue(ResultState.Error(meetingServiceUnavailable("meeting $meetingNum"), meetingNum))
    }

    fun getDealNotification(operation: Int) {
        meetingServiceUnavailable(DealnotificationReq(operation))
    }
}
