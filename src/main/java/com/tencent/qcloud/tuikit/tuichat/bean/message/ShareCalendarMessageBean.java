package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** A shared calendar to subscribe to. */
public class ShareCalendarMessageBean extends TUIMessageBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
