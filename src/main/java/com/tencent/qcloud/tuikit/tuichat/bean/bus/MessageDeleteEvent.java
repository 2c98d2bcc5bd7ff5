package com.tencent.qcloud.tuikit.tuichat.bean.bus;

import java.util.List;

/** Messages (their ids) of a group that receiver got were deleted: the open chat drops them. */
public class MessageDeleteEvent {
    public final String groupId;
    public final String receiver;
    public final List<String> messageIds;

    public MessageDeleteEvent(String groupId, String receiver, List<String> messageIds) {
        this.groupId = groupId;
        this.receiver = receiver;
        this.messageIds = messageIds;
    }
}
