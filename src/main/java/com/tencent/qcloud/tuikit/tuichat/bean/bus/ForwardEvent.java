package com.tencent.qcloud.tuikit.tuichat.bean.bus;

/**
 * A chat chosen to forward to, told over EventBus to the screen that asked for it. source names
 * that screen: 7 a file shared into the app, 20 a collected message, 21 messages picked to
 * forward merged (MergerImageFragment).
 */
public class ForwardEvent {
    private final int source;
    private final String groupId;
    private final int tenantId;
    private final int groupType;
    private final String groupName;

    public ForwardEvent(int source, String groupId, int tenantId, int groupType, String groupName) {
        this.source = source;
        this.groupId = groupId;
        this.tenantId = tenantId;
        this.groupType = groupType;
        this.groupName = groupName;
    }

    public int getSource() {
        return source;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getTenantId() {
        return tenantId;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }
}
