// Stand-in for the maker's meeting SDK (not served by any registry): the short info of a meeting
// found by its number.
package com.meeting.data.model

data class SimpleInfoBean(val meetingId: String = "")
