// Stand-in for the IM SDK (com.im.imsdk): a snapshot of one group conversation with its unread
// count (built by SocketDataUtil.getGroupConversationInfo).
package com.im.imsdk.bean;

public class ConversationInfo {
    public String groupId;
    public int tenantId;
    public String groupName;
    public int locationUnreadCount;

    public void setLocationUnreadCount(int locationUnreadCount) {
        this.locationUnreadCount = locationUnreadCount;
    }
}
