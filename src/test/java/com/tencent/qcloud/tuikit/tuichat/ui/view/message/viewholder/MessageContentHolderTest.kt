/*
 * Binds type-55 notice cards from the reading user and from another user. It checks the side each
 * card stands on, whether the sender name shows, and the time colour in the day and night themes.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.tencent.qcloud.tuikit.tuichat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageContentHolderTest {
    /** Side, sender name shown, time colour of a notice card sent by sender. */
    private fun row(sender: String): Triple<Int, Boolean, Int> {
        val card = bindMessage(55, json("title" to "Notice"), sender = sender)
        // Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK drops the vertical bits, so the side
        // compares directly with Gravity.START or Gravity.END.
        val side = (card.msg_content_container as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
        return Triple(side, card.text(R.id.user_name_tv).visibility == View.VISIBLE, card.text(R.id.tv_msg_time).currentTextColor)
    }

    @Test
    fun ownMessagesStandRightWithoutANameAndOthersLeftWithTheirTimeColourByTheme() {
        assertEquals(Triple(Gravity.END, false, 0xFF8EA6B8.toInt()), row("im-101-1"))
        assertEquals(Triple(Gravity.START, true, 0xFFB5B5B5.toInt()), row("im-101-2"))
        // The night qualifier applies to views inflated afterwards, so both night checks bind new
        // cards. Only the other user's time colour is expected to turn white.
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(0xFFFFFFFF.toInt(), row("im-101-2").third)
        assertEquals(0xFF8EA6B8.toInt(), row("im-101-1").third)
    }
}
