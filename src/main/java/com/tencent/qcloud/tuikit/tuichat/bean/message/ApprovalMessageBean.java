package com.tencent.qcloud.tuikit.tuichat.bean.message;

/**
 * An approval request to the user: its title, content (an ApprovalContentBean's JSON), and the
 * flow instance (recordId) and node it waits at.
 */
public class ApprovalMessageBean extends TUIMessageBean {
    private String title;
    private String content;
    public String recordId;
    private String nodeId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNodeId() {
        return nodeId;
    }
}
