package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a shared meeting. */
public class ShareMeetingReplyQuoteBean extends TUIReplyQuoteBean {
}
