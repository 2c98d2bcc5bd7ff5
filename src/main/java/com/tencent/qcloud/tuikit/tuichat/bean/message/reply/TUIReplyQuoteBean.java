package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.io.Serializable;

/**
 * The quote a reply shows of the message it replies to: that message (revoked or deleted, maybe)
 * and its type, which picks the quote view (TUIChatService).
 */
public class TUIReplyQuoteBean implements Serializable {
    private TUIMessageBean messageBean;

    public TUIMessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(TUIMessageBean messageBean) {
        this.messageBean = messageBean;
    }

    public int getMessageType() {
        return messageBean.getMsgType();
    }
}
