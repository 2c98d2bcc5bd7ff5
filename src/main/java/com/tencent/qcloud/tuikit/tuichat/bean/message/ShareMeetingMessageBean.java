package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.im.imsdk.message.ShareMeetingElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared meeting: title, host, attendees (the first ones) and their count, start and end
 * ("yyyy-MM-dd HH:mm:ss", Beijing time) and the meeting number its page opens with.
 */
public class ShareMeetingMessageBean extends TUIMessageBean {
    private String title;
    private ShareMeetingElement.Attendee host;
    private List<ShareMeetingElement.Attendee> attendee = new ArrayList<>();
    private int attendeeCount;
    private String startDate;
    private String endDate;
    private String meetingNum;

    public String getTitle() {
        return title;
    }

    public ShareMeetingElement.Attendee getHost() {
        return host;
    }

    public List<ShareMeetingElement.Attendee> getAttendee() {
        return attendee;
    }

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getMeetingNum() {
        return meetingNum;
    }
}
