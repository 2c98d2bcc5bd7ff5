// Stand-in for the IM SDK (com.im.imsdk): told about conversations that appear, change or are deleted
// (called on the main thread; override what you need).
package com.im.imsdk.v1;

import java.util.List;

public abstract class V2TIMConversationListener {
    public void onNewConversation(List<V2TIMConversation> conversationList) {}

    public void onConversationChanged(List<V2TIMConversation> conversationList) {}

    /** The groupIDs of conversations deleted here. */
    public void onConversationDeleted(List<String> groupIDList) {}
}
