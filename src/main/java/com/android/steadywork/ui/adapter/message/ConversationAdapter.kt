package com.android.steadywork.ui.adapter.message

import com.android.steadywork.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.im.imsdk.conversation.Conversation

/** The rows of the message tab's page: a conversation's name, last message and unread count. */
class ConversationAdapter :
    BaseQuickAdapter<Conversation, BaseViewHolder>(R.layout.item_conversation) {

    override fun convert(holder: BaseViewHolder, item: Conversation) {
        holder.setText(R.id.tv_name, item.groupName)
        holder.setText(R.id.tv_last_message, item.lastMessage)
        // No count shows while all is read.
        holder.setText(R.id.tv_unread, item.unreadCount.toString())
        holder.setGone(R.id.tv_unread, item.unreadCount == 0)
    }
}
