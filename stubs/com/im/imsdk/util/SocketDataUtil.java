// Stand-in for the IM SDK (com.im.imsdk): reads group conversation data the SDK keeps
// (see ConversationManager).
package com.im.imsdk.util;

import com.im.imsdk.bean.ConversationInfo;
import com.im.imsdk.conversation.Conversation;
import com.im.imsdk.conversation.ConversationManager;

public final class SocketDataUtil {
    private SocketDataUtil() {}

    /** The conversation of groupId (any tenant); null when there is none, unless createIfAbsent. */
    public static ConversationInfo getGroupConversationInfo(String groupId, boolean createIfAbsent) {
        for (Conversation c : ConversationManager.getInstance().mapConversation.values()) {
            if (c.getGroupID().equals(groupId)) {
                ConversationInfo info = new ConversationInfo();
                info.groupId = groupId;
                info.tenantId = c.getTenantId();
                info.groupName = c.getGroupName();
                info.locationUnreadCount = c.getUnreadCount();
                return info;
            }
        }
        if (!createIfAbsent) return null;
        ConversationInfo info = new ConversationInfo();
        info.groupId = groupId;
        return info;
    }

    /** Unread messages of groupId, over all tenants. */
    public static int getChatUnreadMessageCount(String groupId) {
        int count = 0;
        for (Conversation c : ConversationManager.getInstance().mapConversation.values()) {
            if (c.getGroupID().equals(groupId)) count += c.getUnreadCount();
        }
        return count;
    }
}
