package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** Approvals waiting for the user: their number, and content, a JSON array of their names. */
public class ApprovalReminderMessageBean extends TUIMessageBean {
    private String title;
    private int approveNum;
    private String content;
    private boolean showMessage = true;

    public String getTitle() {
        return title;
    }

    public int getApproveNum() {
        return approveNum;
    }

    public String getContent() {
        return content;
    }

    public boolean isShowMessage() {
        return showMessage;
    }
}
