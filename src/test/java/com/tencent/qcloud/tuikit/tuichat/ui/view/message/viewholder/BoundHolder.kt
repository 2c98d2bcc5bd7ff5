package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.im.imsdk.mapping.TenantImUserIdMapping
import com.im.imsdk.message.Message
import com.im.imsdk.v1.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import org.robolectric.RuntimeEnvironment

/**
 * Test helper: a message of msgType with the card content, sent by sender into a chat of tenant
 * 101 that alice (im-101-1) reads, bound to the holder of its type (or the holder into, reused) at
 * position as the chat's adapter binds it.
 */
fun bindMessage(msgType: Int, content: String, sender: String = "im-101-2", businessID: String = "", chatTenantId: Int = 101,
                receiver: String = "im-101-1", into: MessageBaseHolder? = null, position: Int = 0): MessageBaseHolder {
    TenantImUserIdMapping.tenantIdImUserIdMap[101] = "im-101-1"
    val fields = mapOf("msgId" to 1, "groupID" to "g-101-sales", "tenantId" to 101, "sender" to sender, "time" to 0,
        "msgType" to msgType, "content" to content, "businessID" to businessID, "receiver" to receiver)
    val message = Gson().fromJson(Gson().toJson(fields), Message::class.java)
    val holder = into ?: TUIChatService.createHolder(FrameLayout(RuntimeEnvironment.getApplication()), msgType)
    holder.presenter = ChatPresenter().apply { setChatInfo(ChatInfo("g-101-sales", "Sales team", 1, chatTenantId, "im-101-1")) }
    holder.layoutViews(ChatMessageParser.parseMessage(V2TIMMessage().apply { setMessage(message) }), position)
    return holder
}

fun json(vararg fields: Pair<String, Any>): String = Gson().toJson(mapOf(*fields))

fun MessageBaseHolder.text(id: Int): TextView = itemView.findViewById(id)
