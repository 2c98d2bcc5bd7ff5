/*
 * Its two strings have no setter here and read null until something outside the class fills them.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** An attendance reminder: title and text. */
public class AttendanceReminderMessageBean extends TUIMessageBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
