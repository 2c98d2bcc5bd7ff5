package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a text, an emoji or an attachment: the quoted message's text. */
public class AttachmentTextReplyQuoteBean extends TUIReplyQuoteBean {
    public String getText() {
        return getMessageBean().getExtra();
    }
}
