// Stand-in for the maker's meeting SDK (not served by any registry): where the meeting screen is
// in its room process; NONE while no meeting is under way.
package com.meeting.state

import java.util.concurrent.atomic.AtomicReference

class ViewState {
    val roomProcess = AtomicReference(RoomProcess.NONE)

    enum class RoomProcess { NONE }
}
