/*
 * Checks that the group chat page keeps its announcement tip and pin bar in step with changes made
 * on the IM server. Each server call or sent message is followed by polling until the matching
 * view shows the expected text. The page is stored in a field, so tearDown stops its host only
 * once ChatPage has been built.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page

import android.widget.TextView
import com.tencent.qcloud.tuikit.tuichat.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** TUIGroupChatFragment.GroupListener, the chat page's announcement and pin listener. */
@RunWith(RobolectricTestRunner::class)
class GroupAnnouncementListenerTest {
    private var page: ChatPage? = null

    @After
    fun tearDown() {
        page?.host?.stop()
    }

    @Test
    fun announcementsShowTheirTipAndPinsTheNewestFallingBackToTheNextOrNone() {
        val page = ChatPage().also { page = it }
        val im = page.host.server.im()
        val view = page.fragment.requireView()
        // shows polls until the view with this id is visible and shows exactly this text, and
        // returns runUntil's Boolean for the assert.
        val shows = { id: Int, text: String -> page.host.runUntil { view.findViewById<TextView>(id).let { it.isShown && it.text.toString() == text } } }
        im.announce(ChatPage.GROUP, 101, 1001)
        assertTrue(shows(R.id.chat_announcement_tip, "Morning! The quotation for Harbour is ready."))
        // A message sent with announcement 1 replaces the tip with its own text.
        page.send("msgType" to 1, "text" to "Office closed on Friday", "announcement" to 1)
        assertTrue(shows(R.id.chat_announcement_tip, "Office closed on Friday"))

        im.pinMessage(ChatPage.GROUP, 101, 1001, true)
        // The pin tip shows the newest pin and the count shows how many are pinned: pinning 1001
        // gives 1, and pinning 1002 then moves the tip to 1002 and gives 2.
        assertTrue(shows(R.id.chat_pin_tip, "Morning! The quotation for Harbour is ready.") && shows(R.id.chat_pin_count, "1 pinned"))
        im.pinMessage(ChatPage.GROUP, 101, 1002, true)
        assertTrue(shows(R.id.chat_pin_tip, "Thanks, I'll review it before lunch.") && shows(R.id.chat_pin_count, "2 pinned"))
        assertTrue(page.texts(page.row(1002).itemView).contains("Pinned"))
        // Unpinning the newest makes the tip fall back to the remaining pin, 1001.
        im.pinMessage(ChatPage.GROUP, 101, 1002, false)
        assertTrue(shows(R.id.chat_pin_tip, "Morning! The quotation for Harbour is ready.") && shows(R.id.chat_pin_count, "1 pinned"))
        // Deleting the only pinned message hides the whole pin bar.
        im.deleteMessages(ChatPage.GROUP, 101, listOf(1001L))
        assertTrue(page.host.runUntil { !view.findViewById<android.view.View>(R.id.chat_pin_bar).isShown })
    }
}
