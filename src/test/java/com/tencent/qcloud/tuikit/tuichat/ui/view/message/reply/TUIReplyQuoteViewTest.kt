/*
 * Checks the quote block inside reply rows and which quote view each message type gets. A reply to
 * an approval card quotes its title and first three rows. A reply to a revoked message says so.
 * After the quoted message is deleted, the existing reply rebinds to say it was deleted. The
 * second test maps message types through TUIChatService.createReplyQuoteView and compares class
 * names.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply

import android.widget.FrameLayout
import com.google.gson.Gson
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.ui.page.ChatPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TUIReplyQuoteViewTest {
    private var page: ChatPage? = null

    @After
    fun tearDown() {
        page?.host?.stop()
    }

    /**
     * The visible texts inside the row's reply quote frame.
     */
    private fun quote(page: ChatPage, msgId: Long) = page.texts(page.row(msgId).itemView.findViewById<FrameLayout>(R.id.reply_quote_fl))

    @Test
    fun aReplyShowsTheQuoteOfTheQuotedKindOrThatItWasRevokedOrDeleted() {
        val page = ChatPage().also { page = it }
        // Four rows are sent, but the quote shows only the first three.
        val rows = Gson().toJson((1..4).map { mapOf("key" to "K$it", "value" to "V$it") })
        val approval = page.send("msgType" to 50, "text" to "[Approval]", "content" to Gson().toJson(mapOf("title" to "Travel request", "content" to rows)))
        val reply = page.send("msgType" to 1, "text" to "Approved?", "quoteMsgId" to approval)
        assertEquals(listOf("Travel request", "K1: V1", "K2: V2", "K3: V3"), quote(page, reply))
        // The reply's own text comes second among the row's texts, after the quote area's first
        // text.
        assertEquals("Approved?", page.texts(page.row(reply).itemView)[1])

        // 1001 is revoked before a new reply quotes it.
        page.host.server.im().revokeMessage(ChatPage.GROUP, 101, 1001)
        assertEquals(listOf("This message was revoked"), quote(page, page.send("msgType" to 1, "text" to "Which one?", "quoteMsgId" to 1001)))
        page.host.server.im().deleteMessages(ChatPage.GROUP, 101, listOf(approval))
        // The wait's result is not asserted; the next quote call rebinds the older reply.
        page.host.runUntil { !page.has(approval) }
        assertEquals(listOf("This message was deleted"), quote(page, reply))
    }

    @Test
    fun eachKindGetsItsQuoteViewAndAnyOtherTheTextOne() {
        val context = RuntimeEnvironment.getApplication()
        // Types 1, 6 and 99 share the text quote view; 50 to 56 each get their own share view, in
        // that order.
        val views = listOf(1, 6, 99, 50, 51, 52, 53, 54, 55, 56).map { TUIChatService.createReplyQuoteView(context, it).javaClass.simpleName }
        assertEquals(listOf("AttachmentText", "AttachmentText", "AttachmentText", "ShareApproval", "ShareCalendar", "ShareEmail",
            "ShareMeeting", "ShareCloud", "ShareNotice", "ShareScheduler").map { it + "ReplyQuoteView" }, views)
    }
}
