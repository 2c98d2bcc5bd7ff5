package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** A shared approval: its title and content, a JSON array of key/value rows. */
public class ShareApprovalMessageBean extends TUIMessageBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
