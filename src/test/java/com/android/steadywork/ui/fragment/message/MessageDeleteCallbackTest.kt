/*
 * Opens a group chat page, sends a message, then has the server delete that message together with
 * message 1002. The open chat must drop both rows, and the group-delete event must carry both ids
 * in order. The conversation's last message must then match what remains.
 */
package com.android.steadywork.ui.fragment.message

import com.android.steadywork.app.eventViewModel
import com.im.imsdk.conversation.ConversationManager
import com.tencent.qcloud.tuikit.tuichat.ui.page.ChatPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageDeleteCallbackTest {
    /**
     * Nullable so tearDown can stop the host only when the test created a page.
     */
    private var page: ChatPage? = null

    @After
    fun tearDown() {
        page?.host?.stop()
    }

    @Test
    fun theServersDeletionNoticeTakesTheMessagesOutOfTheOpenChatAndTheConversationFollows() {
        val page = ChatPage().also { page = it }
        val wrong = page.send("msgType" to 1, "text" to "Wrong chat, sorry")
        page.row(wrong)
        // The deletion comes from the server side, not from the chat UI, so the app's handler for
        // the incoming notice is what gets tested.
        page.host.server.im().deleteMessages(ChatPage.GROUP, 101, listOf(wrong, 1002L))
        assertTrue(page.host.runUntil { !page.has(wrong) && !page.has(1002) })
        // Only rows 1001 and 1003 remain, in their original order.
        assertEquals(listOf("1001", "1003"), page.adapter().data.map { it.id })
        assertEquals(listOf(wrong, 1002L), eventViewModel.groupMessageDelete.value!!.messageIds)
        // After the deletion, the conversation's last-message text is expected to be the
        // cloud-drive quotation entry.
        assertEquals("[Cloud drive] quotation.pdf", ConversationManager.getInstance().getConversation(ChatPage.GROUP, 101).lastMessage)
    }
}
