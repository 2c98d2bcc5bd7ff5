// Stand-in for the maker's meeting SDK (not served by any registry): how a callee answers a
// meeting call. The app sends RejectByBusy when a meeting call reaches a busy line.
package com.meeting.data.enum_

enum class CallType(val type: Int) {
    RejectByBusy(3)
}
