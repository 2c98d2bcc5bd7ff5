package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a shared calendar. */
public class ShareCalendarReplyQuoteBean extends TUIReplyQuoteBean {
}
