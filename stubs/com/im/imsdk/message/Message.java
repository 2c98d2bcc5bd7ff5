// Stand-in for the IM SDK (com.im.imsdk): one message of a group chat as the IM server keeps and
// sends it (field names are the JSON names). msgType is the chat's message type (TUIChatService);
// text is the message's text, or a summary of a card; content is the card's JSON; businessID names
// a custom message's kind; receiver is the IM user id of the signed-in user it came to (set by the
// SDK). quoteMessage is the message a reply quotes, as the IM server holds it (revoked or deleted
// since, maybe); announcement above 0 makes the message the group's announcement.
package com.im.imsdk.message;

import java.io.Serializable;

public class Message implements Serializable {
    private long msgId;
    private String groupID;
    private int tenantId;
    private String sender;
    private long time;
    private int msgType;
    private String text;
    private String content;
    private String businessID;
    private int selfDestruct;
    private long endTime;
    private int localCustomInt;
    private String receiver;
    private Message quoteMessage;
    private boolean revoked;
    private boolean deleted;
    private int announcement;

    public long getMsgId() {
        return msgId;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getTenantId() {
        return tenantId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /** The IM user id of the sender. */
    public String getSender() {
        return sender;
    }

    /** When the IM server took the message, in ms. */
    public long getTime() {
        return time;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return content;
    }

    public String getBusinessID() {
        return businessID;
    }

    /** Above 0 the message destroys itself once read. */
    public int getSelfDestruct() {
        return selfDestruct;
    }

    /** When a self-destructing message ends, in ms; 0 before it was read. */
    public long getEndTime() {
        return endTime;
    }

    /** A value kept on this device only (e.g. 1 once an emoji played). */
    public int getLocalCustomInt() {
        return localCustomInt;
    }

    public void setLocalCustomInt(int localCustomInt) {
        this.localCustomInt = localCustomInt;
    }

    public Message getQuoteMessage() {
        return quoteMessage;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getAnnouncement() {
        return announcement;
    }
}
