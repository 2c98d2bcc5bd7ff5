package com.tencent.qcloud.tuikit.tuichat.ui.page

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.MainActivity
import com.im.imsdk.push.PushBean
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageBaseHolder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TUIGroupChatFragmentTest {
    private var host: AppHost? = null

    @After
    fun tearDown() {
        host?.stop()
    }

    /** Signs in as alice and opens the chat of groupId as a push of type 1 does. */
    private fun openChat(groupId: String = "g-101-sales"): TUIGroupChatFragment {
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = AppHost().also { host = it }.launch()
        h.signIn("alice", "alice123")
        assertTrue(h.runUntil(15.0) { h.current is MainActivity && com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        EventBus.getDefault().post(PushBean().apply { pushType = 1; this.groupId = groupId })
        assertTrue(h.runUntil { h.current is ChatActivity })
        val fragment = (h.current as ChatActivity).supportFragmentManager.fragments.single() as TUIGroupChatFragment
        assertTrue(h.runUntil { list(fragment).adapter!!.itemCount > 0 && list(fragment).childCount > 0 })
        return fragment
    }

    private fun list(fragment: TUIGroupChatFragment): RecyclerView = fragment.requireView().findViewById(R.id.chat_message_list)

    private fun texts(view: View): List<String> = host!!.views(view)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    private fun holder(fragment: TUIGroupChatFragment, position: Int): MessageBaseHolder =
        list(fragment).findViewHolderForAdapterPosition(position) as MessageBaseHolder

    @Test
    fun aPushOpensTheChatWithItsNameAndMessagesInOrder() {
        val fragment = openChat()
        val h = host!!
        assertEquals("Sales team", fragment.requireView().findViewById<TextView>(R.id.chat_title).text.toString())
        val rows = (0 until 3).map { texts(holder(fragment, it).itemView) }
        assertEquals("Morning! The quotation for Harbour is ready.", rows[0][1])
        assertEquals(listOf("Thanks, I'll review it before lunch."), rows[1].take(1))
        assertEquals("quotation.pdf", rows[2][2])
        val side = { i: Int -> (holder(fragment, i).msg_content_container as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK }
        assertEquals(listOf(Gravity.START, Gravity.END), listOf(side(0), side(1)))
        assertTrue(h.screenTexts().indexOf("Sales team") < h.screenTexts().indexOf("Morning! The quotation for Harbour is ready."))
    }
}
