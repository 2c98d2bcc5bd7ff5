package com.android.steadywork.data.model.bean.event

import com.im.imsdk.bean.ConversationInfo

/** Posted on the event bus when a group conversation's messages were synced. */
class EventGroupConversationBean(var conversationInfo: ConversationInfo)
