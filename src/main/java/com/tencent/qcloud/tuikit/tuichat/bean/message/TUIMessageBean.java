package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.im.imsdk.message.Message;
import com.im.imsdk.v1.V2TIMManager;
import com.im.imsdk.v1.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import java.io.Serializable;

/**
 * A message of the chat as the chat page shows it: the IM message and, in subclasses, the fields
 * of its card, read from the message's content (ChatMessageParser). url is the page a tap on the
 * message opens, when it names one. A reply carries the quote of the message it replies to.
 */
public class TUIMessageBean implements Serializable {
    private V2TIMMessage v2TIMMessage;
    private String url;
    private boolean pinned;
    private boolean deleted;
    private TUIReplyQuoteBean replyQuoteBean;

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public void setV2TIMMessage(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }

    private Message message() {
        return v2TIMMessage.getMessage();
    }

    public String getId() {
        return String.valueOf(message().getMsgId());
    }

    public String getGroupId() {
        return message().getGroupID();
    }

    public int getMsgType() {
        return message().getMsgType();
    }

    /** The company of the chat, where the signed-in user reads it. */
    public int getMyTenantId() {
        return message().getTenantId();
    }

    public String getSender() {
        return message().getSender();
    }

    /** The signed-in user's IM user id that the message came to (which company it is for). */
    public String getReceiver() {
        return message().getReceiver();
    }

    /** When the message was sent, in ms. */
    public long getMessageTime() {
        return message().getTime();
    }

    public boolean isSelf() {
        return v2TIMMessage.isSelf();
    }

    /** The message's text, or a summary of its card. */
    public String getExtra() {
        return message().getText();
    }

    /** The message's JSON content. */
    public String getContent() {
        return message().getContent();
    }

    public String getUrl() {
        return url;
    }

    public int getSelfDestruct() {
        return message().getSelfDestruct();
    }

    public long getEndTime() {
        return message().getEndTime();
    }

    public int getLocalCustomInt() {
        return message().getLocalCustomInt();
    }

    /** Sets the local value; with save the IM SDK keeps it on the device. */
    public void setLocalCustomInt(int value, boolean save) {
        if (save) {
            V2TIMManager.getMessageManager().setLocalCustomInt(v2TIMMessage, value);
        } else {
            message().setLocalCustomInt(value);
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isRevoke() {
        return message().isRevoked();
    }

    /** Deleted on the IM server, or since it was read from there. */
    public boolean isDelete() {
        return deleted || message().isDeleted();
    }

    public void setDelete(boolean deleted) {
        this.deleted = deleted;
    }

    public TUIReplyQuoteBean getReplyQuoteBean() {
        return replyQuoteBean;
    }

    public void setReplyQuoteBean(TUIReplyQuoteBean replyQuoteBean) {
        this.replyQuoteBean = replyQuoteBean;
    }
}
