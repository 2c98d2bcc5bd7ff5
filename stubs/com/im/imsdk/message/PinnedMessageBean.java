// Stand-in for the IM SDK (com.im.imsdk): a message of a group that was pinned or unpinned.
package com.im.imsdk.message;

public class PinnedMessageBean {
    private String groupId;
    private Long messageId;

    public String getGroupId() {
        return groupId;
    }

    public Long getMessageId() {
        return messageId;
    }
}
