// Stand-in for the maker's meeting SDK (not served by any registry): the meeting room this device
// is in, empty while it is in none. Read from any thread, hence atomic references.
package com.meeting.state

import java.util.concurrent.atomic.AtomicReference

class RoomState {
    val meetingId = AtomicReference("")
    val roomId = AtomicReference("")
}
