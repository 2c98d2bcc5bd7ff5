/*
 * Carries one chat's identity as plain values: the constructor sets every field once, each field
 * is final, and the getters only return them unchanged.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

/** The group chat a chat page shows, and who the signed-in user is in its company. */
public class ChatInfo {
    private final String groupId;
    private final String groupName;
    private final int groupType;
    private final int myTenantId;
    private final String myImUserId;

    /**
     * groupType and myTenantId are adjacent int parameters, so swapping them still compiles;
     * callers must keep this order.
     */
    public ChatInfo(String groupId, String groupName, int groupType, int myTenantId, String myImUserId) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.myTenantId = myTenantId;
        this.myImUserId = myImUserId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getMyTenantId() {
        return myTenantId;
    }

    public String getMyImUserId() {
        return myImUserId;
    }
}
