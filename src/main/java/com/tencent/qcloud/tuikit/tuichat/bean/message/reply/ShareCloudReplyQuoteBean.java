package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/** The quote of a shared cloud. */
public class ShareCloudReplyQuoteBean extends TUIReplyQuoteBean {
}
