package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** An approval copied to the user: its title and content (an ApprovalContentBean's JSON). */
public class ApprovalCopyMessageBean extends TUIMessageBean {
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
