/*
 * Checks that rebinding a reused schedule card of type 70 or 71 to a schedule with no participants
 * hides the member row that the previous binding showed.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import com.tencent.qcloud.tuikit.tuichat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleMessageHolderTest {
    /** A schedule card (70) and a schedule change card (71), reused for a schedule that names no members. */
    @Test
    fun aReusedCardShowsNoMembersOfTheScheduleBefore() {
        for (type in listOf(70, 71)) {
            val card = bindMessage(type, json("title" to "Standup", "participantsList" to listOf(mapOf("userName" to "Bob Lim"))))
            assertEquals(View.VISIBLE, card.itemView.findViewById<View>(R.id.ll_member).visibility)
            // into = card rebinds the same holder, as a RecyclerView reuses one, so the member row
            // must be reset by the new bind rather than left over from the old one.
            bindMessage(type, json("title" to "Review"), into = card)
            assertEquals(View.GONE, card.itemView.findViewById<View>(R.id.ll_member).visibility)
        }
    }
}
