// Stand-in for the maker's meeting SDK (not served by any registry): the request that sets how a
// meeting call was answered (a CallType) for the given users.
package com.meeting.data.model

data class MeetingCallingTypeReq(val type: Int, val userIds: List<String>)
