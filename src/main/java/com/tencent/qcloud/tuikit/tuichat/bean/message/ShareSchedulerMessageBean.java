package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.util.List;

/**
 * A shared schedule: title, room, receivers (the first names) and their count, remark, start and
 * end ("yyyy-MM-dd HH:mm:ss"), all-day flag, and its icon: a festival type (1 to 6) or an icon URL.
 */
public class ShareSchedulerMessageBean extends TUIMessageBean {
    private String title;
    private String meetingRoom;
    private List<String> receiverList;
    private int receiverCount;
    private String remark;
    private int calendarFestivalType;
    private String iconUrl;
    private String startDate;
    private String endDate;
    private boolean allDay;

    public String getTitle() {
        return title;
    }

    public String getMeetingRoom() {
        return meetingRoom;
    }

    public List<String> getReceiverList() {
        return receiverList;
    }

    public int getReceiverCount() {
        return receiverCount;
    }

    public String getRemark() {
        return remark;
    }

    public int getCalendarFestivalType() {
        return calendarFestivalType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isAllDay() {
        return allDay;
    }
}
