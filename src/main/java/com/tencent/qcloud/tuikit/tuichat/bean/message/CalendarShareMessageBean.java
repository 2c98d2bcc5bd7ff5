package com.tencent.qcloud.tuikit.tuichat.bean.message;

/**
 * A calendar shared with the user: the sharer's avatar, the title, the calendar (its name, or for
 * tenant 0 its owner titleNew) and the permission granted (CalendarPermissionType).
 */
public class CalendarShareMessageBean extends TUIMessageBean {
    private String avatar;
    private String title;
    private int calendarTenantId;
    private String titleNew;
    private String calendarName;
    private int permissionType;

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public int getCalendarTenantId() {
        return calendarTenantId;
    }

    public String getTitleNew() {
        return titleNew;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public int getPermissionType() {
        return permissionType;
    }
}
