package com.tencent.qcloud.tuikit.tuichat.bean.message;

/** A meeting room booked: the meeting, the room, a remark, start and end (Beijing time). */
public class MeetingRoomMessageBean extends TUIMessageBean {
    private String meetingName;
    private String meetingRoom;
    private String remark;
    private String startDate;
    private String endDate;

    public String getMeetingName() {
        return meetingName;
    }

    public String getMeetingRoom() {
        return meetingRoom;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
