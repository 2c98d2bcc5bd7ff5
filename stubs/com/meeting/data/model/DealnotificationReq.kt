// Stand-in for the maker's meeting SDK (not served by any registry): the request that tells the
// meeting server how a meeting notification was dealt with.
package com.meeting.data.model

data class DealnotificationReq(val operation: Int) {
    enum class Operation(val value: Int) {
        /** The meeting call was closed because this user is busy. */
        CloseByBusyMeeting(1)
    }
}
