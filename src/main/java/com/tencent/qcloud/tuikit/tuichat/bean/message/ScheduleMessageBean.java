package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.util.List;

/**
 * A schedule the user is invited to: the inviter's avatar, the notice's title, the schedule's name,
 * rooms (meetingRoomBeanList, or the plain meetingRoom), start and end (Beijing time), remark, the
 * creator and whether the creator takes part, the receivers' IM user ids or the participants, the
 * members to notify, and whether a meeting room may be added.
 */
public class ScheduleMessageBean extends TUIMessageBean {
    private String avatar;
    private String title;
    private String scheduleName;
    private List<MeetingRoomBean> meetingRoomBeanList;
    private String meetingRoom;
    private String startDate;
    private String endDate;
    private int calendarFestivalType;
    private String remark;
    private String createUserId;
    private boolean joinCreate;
    private List<String> receiverList;
    private List<MemberBean> participantsList;
    private List<MemberBean> notifierMemberList;
    private boolean allowAddMeetingRoom;

    public static class MemberBean {
        private String userName;
        private String email;

        public String getUserName() {
            return userName;
        }

        public String getEmail() {
            return email;
        }
    }

    /** A room, with the company it belongs to. */
    public static class MeetingRoomBean {
        private String meetingRoomName;
        private int meetingRoomTenantId;
        private String meetingRoomTenantName;

        public String getMeetingRoomName() {
            return meetingRoomName;
        }

        public int getMeetingRoomTenantId() {
            return meetingRoomTenantId;
        }

        public String getMeetingRoomTenantName() {
            return meetingRoomTenantName;
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public List<MeetingRoomBean> getMeetingRoomBeanList() {
        return meetingRoomBeanList;
    }

    public String getMeetingRoom() {
        return meetingRoom;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getCalendarFestivalType() {
        return calendarFestivalType;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public boolean isJoinCreate() {
        return joinCreate;
    }

    public List<String> getReceiverList() {
        return receiverList;
    }

    public List<MemberBean> getParticipantsList() {
        return participantsList;
    }

    /** The participants, as the member rows show them. */
    public List<MemberBean> getParticipantsMemberList() {
        return participantsList;
    }

    public List<MemberBean> getNotifierMemberList() {
        return notifierMemberList;
    }

    public boolean isAllowAddMeetingRoom() {
        return allowAddMeetingRoom;
    }
}
