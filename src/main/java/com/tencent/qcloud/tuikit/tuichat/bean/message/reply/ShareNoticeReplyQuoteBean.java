package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a shared notice. */
public class ShareNoticeReplyQuoteBean extends TUIReplyQuoteBean {
}
