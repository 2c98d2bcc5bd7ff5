/*
 * Holds only the notice's title, null until something outside the class fills it.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** A shared notice. */
public class ShareNoticeMessageBean extends TUIMessageBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
