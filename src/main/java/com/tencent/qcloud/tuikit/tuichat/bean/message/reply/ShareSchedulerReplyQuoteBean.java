package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a shared schedule. */
public class ShareSchedulerReplyQuoteBean extends TUIReplyQuoteBean {
}
