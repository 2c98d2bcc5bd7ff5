/*
 * Opens the chat's emoji panel and sends a plain emoji and then a super sticker. Tapping the
 * [smile] entry puts one ImageSpan into the input. Sending gives an own message whose extra keeps
 * the [smile] code, and the bubble renders it with one ImageSpan. Tapping the panel's last
 * FastImageView sends a type 99 message and starts the large APNG animation over the chat.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face

import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.apng.ApngDrawable
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.ui.page.ChatPage
import com.yz.fastimage.FastImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmojiPanelViewTest {
    private var page: ChatPage? = null

    @After
    fun tearDown() {
        page?.host?.stop()
    }

    @Test
    fun anEmojiGoesIntoTheInputAndIsSentAndASuperStickerPlaysLarge() {
        val page = ChatPage().also { page = it }
        val view = page.fragment.requireView()
        val panel = view.findViewById<EmojiPanelView>(R.id.chat_emoji_panel)
        view.findViewById<View>(R.id.chat_emoji_button).performClick()
        assertTrue(panel.isShown)
        // Picks the first TextView in the panel whose text is exactly [smile].
        page.host.views(panel).filterIsInstance<TextView>().first { it.text.toString() == "[smile]" }.performClick()
        val input = view.findViewById<EditText>(R.id.chat_input)
        // The code is shown in the input as exactly one ImageSpan.
        assertEquals(1, input.text.getSpans(0, input.length(), ImageSpan::class.java).size)
        view.findViewById<View>(R.id.chat_send).performClick()
        // The sent message keeps the text code in extra, not the image.
        assertTrue(page.host.runUntil { page.adapter().data.last().let { it.isSelf && it.extra == "[smile]" } })
        assertEquals("", input.text.toString())
        // The message id is a string, converted to Long to find its row.
        val tv = page.row(page.adapter().data.last().id.toLong()).itemView.findViewById<TextView>(R.id.tv_msg)
        assertEquals(1, (tv.text as Spanned).getSpans(0, tv.length(), ImageSpan::class.java).size)

        page.host.views(panel).filterIsInstance<FastImageView>().last().performClick()
        assertTrue(page.host.runUntil { page.adapter().data.last().let { it.isSelf && it.msgType == 99 } })
        val large = view.findViewById<ImageView>(R.id.chat_super_animation)
        // The large view's drawable must be an ApngDrawable, and it must be running.
        assertTrue(large.isShown && (large.drawable as ApngDrawable).isRunning)
    }
}
