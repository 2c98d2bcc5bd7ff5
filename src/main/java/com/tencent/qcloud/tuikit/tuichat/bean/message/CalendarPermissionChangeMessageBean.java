package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** The user's permission on a shared calendar changed: the notice's title. */
public class CalendarPermissionChangeMessageBean extends TUIMessageBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
