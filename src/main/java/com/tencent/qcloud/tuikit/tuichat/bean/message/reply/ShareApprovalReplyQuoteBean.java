package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a shared approval. */
public class ShareApprovalReplyQuoteBean extends TUIReplyQuoteBean {
}
