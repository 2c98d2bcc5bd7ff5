package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** The user's approval was rejected: its title and content (an ApprovalContentBean's JSON). */
public class ApprovalRejectMessageBean extends TUIMessageBean {
    private String title;
    private String content;
    /** False: the card shows nothing of it. */
    private boolean showMessage = true;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isShowMessage() {
        return showMessage;
    }
}
