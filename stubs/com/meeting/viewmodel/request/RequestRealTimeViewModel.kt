// Stand-in for the maker's meeting SDK (not served by any registry): real-time meeting calls.
// Setting the call type needs the meeting server, which isn't here, so it is only logged.
package com.meeting.viewmodel.request

import com.meeting.data.model.MeetingCallingTypeReq
import com.meeting.meetingServiceUnavailable
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class RequestRealTimeViewModel : BaseViewModel() {
    fun setMeetingCallType(meetingId: String, req: MeetingCallingTypeReq) {
        meetingServiceUnavailable("meeting $meetingId: $req")
    }
}
