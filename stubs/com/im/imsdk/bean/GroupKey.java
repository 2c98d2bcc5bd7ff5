// Stand-in for the IM SDK (com.im.imsdk): the key of a group conversation (group id and tenant),
// used to create a conversation and for BaseManager.activeGroupKey, the chat open on screen.
package com.im.imsdk.bean;

public class GroupKey {
    public final String groupId;
    public final int tenantId;

    public GroupKey(String groupId, int tenantId) {
        this.groupId = groupId;
        this.tenantId = tenantId;
    }
}
