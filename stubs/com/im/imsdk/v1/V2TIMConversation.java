// Stand-in for the IM SDK (com.im.imsdk): the view of a Conversation handed to conversation
// listeners.
package com.im.imsdk.v1;

import com.im.imsdk.conversation.Conversation;

public class V2TIMConversation {
    private final Conversation conversation;

    public V2TIMConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getGroupID() {
        return conversation.getGroupID();
    }

    public int getGroupType() {
        return conversation.getGroupType();
    }

    public int getTenantId() {
        return conversation.getTenantId();
    }
}
