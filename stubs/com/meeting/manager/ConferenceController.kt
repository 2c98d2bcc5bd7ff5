// Stand-in for the maker's meeting SDK (not served by any registry): the one controller of the
// meeting engine. Here it only keeps the room and view state in memory; with no meeting engine
// the room is only entered through the reminder screen's Join (MeetCallReminderActivity).
package com.meeting.manager

import com.meeting.state.RoomState
import com.meeting.state.ViewState

class ConferenceController private constructor() {
    val roomState = RoomState()
    val viewState = ViewState()

    companion object {
        private val instance = ConferenceController()

        @JvmStatic
        fun getInstance(): ConferenceController = instance
    }
}
