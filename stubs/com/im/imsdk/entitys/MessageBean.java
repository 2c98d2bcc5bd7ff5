// Stand-in for the IM SDK (com.im.imsdk): a message as the device's message store keeps it: the
// group, the IM user id that received it, its id and the message as JSON (MessageMapping reads it).
package com.im.imsdk.entitys;

public class MessageBean {
    public final String groupId;
    public final String receiver;
    public final long msgId;
    public final String content;

    public MessageBean(String groupId, String receiver, long msgId, String content) {
        this.groupId = groupId;
        this.receiver = receiver;
        this.msgId = msgId;
        this.content = content;
    }
}
