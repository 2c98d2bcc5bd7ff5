// Stand-in for the IM SDK (com.im.imsdk): one conversation (a group chat of a tenant) as the SDK
// keeps it in memory; the IM server sends it in this JSON form (field names are the JSON names).
package com.im.imsdk.conversation;

public class Conversation {
    private String groupID;
    private int tenantId;
    private String groupName;
    private String groupFaceUrl;
    private int groupType;
    private String leadId;
    private boolean externalGroup;
    private boolean pinned;
    private int groupStatus;
    private int unreadCount;
    private String lastMessage;
    private long lastMessageTime;

    private Conversation() {}

    Conversation(String groupID, int tenantId, int groupType) {
        this.groupID = groupID;
        this.tenantId = tenantId;
        this.groupType = groupType;
    }

    void copyFrom(Conversation other) {
        groupName = other.groupName;
        groupFaceUrl = other.groupFaceUrl;
        groupType = other.groupType;
        leadId = other.leadId;
        externalGroup = other.externalGroup;
        pinned = other.pinned;
        groupStatus = other.groupStatus;
        unreadCount = other.unreadCount;
        lastMessage = other.lastMessage;
        lastMessageTime = other.lastMessageTime;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupFaceUrl(String groupFaceUrl) {
        this.groupFaceUrl = groupFaceUrl;
    }

    public int getGroupType() {
        return groupType;
    }

    public boolean isExternalGroup() {
        return externalGroup;
    }

    public void setExternalGroup(boolean externalGroup) {
        this.externalGroup = externalGroup;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    /** Messages of this conversation not read yet (as last synced from the IM server). */
    public int getUnreadCount() {
        return unreadCount;
    }

    /** The summary (text) of the newest message, or null before any. */
    public String getLastMessage() {
        return lastMessage;
    }

    /** When the newest message was sent (ms), 0 before any. */
    public long getLastMessageTime() {
        return lastMessageTime;
    }
}
