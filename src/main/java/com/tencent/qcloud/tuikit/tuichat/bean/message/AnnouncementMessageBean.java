/*
 * The three fields have no setter or constructor here; they are filled from outside the class, and
 * each getter returns null until then.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** A company announcement: title, summary and full content. */
public class AnnouncementMessageBean extends TUIMessageBean {
    private String title;
    private String summary;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }
}
