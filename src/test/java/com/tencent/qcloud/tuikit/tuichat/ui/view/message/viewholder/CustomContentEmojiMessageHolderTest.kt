/*
 * Binds type-99 custom-content messages and checks the text of call records, which is chosen by
 * businessID, call kind, sender and duration. It also checks what an unknown emoji index or an
 * unknown businessID leaves showing.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import com.tencent.qcloud.tuikit.tuichat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomContentEmojiMessageHolderTest {
    /**
     * customContent is itself a JSON string nested in the content. Sender im-101-1 is the reading
     * user set up by bindMessage, and the default im-101-2 is someone else.
     */
    private fun call(type: Int, sender: String = "im-101-2", duration: Int = 0, businessID: String = "steady_message_voicecall") =
        bindMessage(99, json("customContent" to json("type" to type, "duration" to duration)), sender, businessID)

    private fun MessageBaseHolder.callText() = text(R.id.telephone_tv).text.toString()

    @Test
    fun aCallRecordSaysItsKindBySenderAndItsDuration() {
        assertEquals("Canceled", call(100, sender = "im-101-1").callText())
        assertEquals("Canceled by the caller", call(100).callText())
        assertEquals("No answer", call(104, sender = "im-101-1").callText())
        // 3725 seconds is 1 h 2 min 5 s, expected as '01:02:05'. The next case expects a zero
        // duration as '00:01', with no hours part.
        assertEquals("Call duration  01:02:05", call(102, duration = 3725).callText())
        assertEquals("Call ended  00:01", call(103, duration = 0).callText())
        assertEquals("Answered on another device", call(106).callText())
        assertEquals("", call(999).callText())
    }

    @Test
    fun anUnknownEmojiShowsNothingAndAnUnknownKindNoContent() {
        // Index 999 is expected to leave the emoji view visible but with no drawable, rather than
        // hiding it.
        val unknownFace = bindMessage(99, json("customContent" to json("index" to 999)), businessID = "steady_message_emoji")
        assertEquals(View.VISIBLE, unknownFace.itemView.findViewById<View>(R.id.img_emoji).visibility)
        assertEquals(null, (unknownFace as CustomContentEmojiMessageHolder).imgEmoji.drawable)
        val other = bindMessage(99, json("customContent" to "{}"), businessID = "steady_message_other")
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.img_emoji, R.id.ll_telephone_root).map { other.itemView.findViewById<View>(it).visibility })
    }
}
