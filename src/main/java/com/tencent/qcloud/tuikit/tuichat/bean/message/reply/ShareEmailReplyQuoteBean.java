package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a shared email. */
public class ShareEmailReplyQuoteBean extends TUIReplyQuoteBean {
}
