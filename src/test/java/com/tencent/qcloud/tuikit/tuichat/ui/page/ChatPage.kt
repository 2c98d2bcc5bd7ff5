package com.tencent.qcloud.tuikit.tuichat.ui.page

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.MainActivity
import com.google.gson.Gson
import com.im.imsdk.push.PushBean
import com.im.imsdk.socket.IMWebSocketClient
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageBaseHolder
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue

/**
 * Test helper: the Sales team chat (g-101-sales, tenant 101) as alice opens it from the launcher,
 * with a push of type 1, and its rows by message id. bob (im-101-2) sends into it through the IM server.
 */
class ChatPage {
    val host = AppHost()
    val fragment: TUIGroupChatFragment

    init {
        CacheUtil.setPrivacyAgreementStatus(true)
        host.launch().signIn("alice", "alice123")
        assertTrue(host.runUntil(15.0) { host.current is MainActivity && IMWebSocketClient.isAvailable })
        EventBus.getDefault().post(PushBean().apply { pushType = 1; groupId = GROUP })
        assertTrue(host.runUntil { host.current is ChatActivity })
        fragment = (host.current as ChatActivity).supportFragmentManager.fragments.single() as TUIGroupChatFragment
        assertTrue(host.runUntil { adapter().itemCount > 0 })
    }

    val list: RecyclerView get() = fragment.requireView().findViewById(R.id.chat_message_list)

    fun adapter() = list.adapter as MessageAdapter

    /** bob sends a message of these fields; its id. */
    fun send(vararg fields: Pair<String, Any>): Long =
        host.server.im().sendGroupMessage("im-101-2", Gson().toJson(mapOf("groupID" to GROUP, "tenantId" to 101, *fields)))["msgId"].asLong

    fun has(msgId: Long) = adapter().data.any { it.id == msgId.toString() }

    /** The row of message msgId, once it shows. */
    fun row(msgId: Long): MessageBaseHolder {
        assertTrue(host.runUntil { has(msgId) })
        val position = adapter().data.indexOfFirst { it.id == msgId.toString() }
        list.scrollToPosition(position)
        assertTrue(host.runUntil { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position) as MessageBaseHolder
    }

    fun texts(view: View): List<String> = host.views(view)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    companion object {
        const val GROUP = "g-101-sales"
    }
}
