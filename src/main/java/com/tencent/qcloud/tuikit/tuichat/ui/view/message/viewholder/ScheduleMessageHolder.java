/*
 * Binds a schedule invitation chat message from a ScheduleMessageBean into the card layout it
 * shares with ScheduleChangeMessageHolder. layoutViews runs after the parent holder's bind and
 * fills the header, title, meeting rooms, participants, remark, time range, notifiers and
 * add-meeting-room entry. It explicitly shows or hides each optional row because holders are
 * reused across messages. showMember turns either IM user ids or member beans into a short name
 * list. The static getMeetingRoomSpan builds the colored room-and-tenant text that
 * ScheduleChangeMessageHolder also calls.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.util.ContactUtil;
import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.DensityUtil;
import com.android.steadywork.app.util.ScheduleTimezoneUtil;
import com.android.steadywork.app.util.TenantUtil;
import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ScheduleMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import u7.LogUtil;

/**
 * Holds the same view set as ScheduleChangeMessageHolder. The two differ in header text, remark
 * trimming, the tenant used for notifier names and when the member count suffix is added.
 */
public class ScheduleMessageHolder extends MessageNotificationHolder {
    private final TextView tvInviteName;
    private final TextView tvInviteTitle;
    private final TextView tvInviteTime;
    private final TextView tvInviteAddress;
    private final FastImageView ivInviteAvatar;
    private final TextView tvInviteRemark;
    private final LinearLayout ll_member;
    private final LinearLayout ll_notifier;
    private final TextView tv_member;
    private final TextView tv_notifier;
    private final ShadowLayout shadowLayout;
    private final View viewLine;
    private final LinearLayout llRemark;
    private final LinearLayout ll_invite_address;
    private final ConstraintLayout cl_add_meeting_room;


    /**
     * Views are looked up once; every later bind reuses these references.
     */
    public ScheduleMessageHolder(View itemView) {
        super(itemView);
        tvInviteName = itemView.findViewById(R.id.tv_invite_name);
        tvInviteTitle = itemView.findViewById(R.id.tv_invite_title);
        tvInviteTime = itemView.findViewById(R.id.tv_invite_time);
        tvInviteAddress = itemView.findViewById(R.id.tv_invite_address);
        ivInviteAvatar = itemView.findViewById(R.id.iv_invite_avatar);
        tvInviteRemark = itemView.findViewById(R.id.tv_invite_remark);
        ll_member = itemView.findViewById(R.id.ll_member);
        ll_notifier = itemView.findViewById(R.id.ll_notifier);
        tv_member = itemView.findViewById(R.id.tv_member);
        tv_notifier = itemView.findViewById(R.id.tv_notifier);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
        viewLine = itemView.findViewById(R.id.view_line);
        llRemark = itemView.findViewById(R.id.ll_invite_remark);
        ll_invite_address = itemView.findViewById(R.id.ll_invite_address);
        cl_add_meeting_room = itemView.findViewById(R.id.cl_add_meeting_room);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_schedule;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void layoutViews(TUIMessageBean msg, final int position) {
        // The parent binds the common parts first; the schedule content below is bound only for a
        // ScheduleMessageBean.
        super.layoutViews(msg, position);
        if (msg instanceof ScheduleMessageBean) {
            ScheduleMessageBean bean = (ScheduleMessageBean) msg;
            ivInviteAvatar.setImageHeaderUrl(bean.getAvatar());
            // The header always starts from the bean's title; this holder has no
            // update-type-specific header text.
            SpannableStringBuilder inviterContent = new SpannableStringBuilder(bean.getTitle());
            // When the current tenant id is 0 and there is more than one enterprise, the
            // receiver's tenant name is appended after a space. For example, a title of length 8
            // plus ' Team' gets the tenant color and a 12sp size over characters 8 to 13.
            if (presenter.getChatInfo().getMyTenantId() == 0 && AppKt.getAppViewModel().getEnterpriseCount() > 1) {
                String tenant = " " + TenantUtil.INSTANCE.getTenantNameById(TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver()), true, true);
                int nameColor = Color.parseColor(TenantUtil.INSTANCE.getColorByTenantId(TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver())));
                int spanLength = inviterContent.length();
                inviterContent.append(tenant);
                ForegroundColorSpan fcSpan = new ForegroundColorSpan(nameColor);
                // With dip set to false the span size is in pixels, hence the sp2px conversion.
                AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(DensityUtil.INSTANCE.sp2px(mContext, 12), false);
                inviterContent.setSpan(fcSpan, spanLength, inviterContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                inviterContent.setSpan(textSize, spanLength, inviterContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            tvInviteName.setText(inviterContent);
            tvInviteTitle.setText(bean.getScheduleName());
            // The structured room list wins over the plain meetingRoom string; the row is hidden
            // only when neither is present.
            if (bean.getMeetingRoomBeanList() != null && !(bean.getMeetingRoomBeanList().isEmpty())) {
                ll_invite_address.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableString = getMeetingRoomSpan(bean.getMeetingRoomBeanList());
                tvInviteAddress.setText(spannableString);
            } else if (!TextUtils.isEmpty(bean.getMeetingRoom())) {
                ll_invite_address.setVisibility(View.VISIBLE);
                tvInviteAddress.setText(bean.getMeetingRoom());
            } else {
                ll_invite_address.setVisibility(View.GONE);
            }
            // This guard keeps receiverList non-null whenever the participant list is null,
            // because showMember copies receiverList in that case.
            if (bean.getReceiverList() != null || bean.getParticipantsList() != null) {
                // Participants are read through getParticipantsMemberList here, which is a
                // different getter from the change holder's getParticipantsList.
                showMember(ll_member, tv_member, bean.getCreateUserId(), bean.isJoinCreate(), bean.getReceiverList(), bean.getParticipantsMemberList(), TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver()));
            } else {
                ll_member.setVisibility(View.GONE);
            }
            // Only a null or empty remark hides the row; unlike in the change holder, a
            // whitespace-only remark is still shown.
            if (TextUtils.isEmpty(bean.getRemark())) {
                viewLine.setVisibility(View.GONE);
                llRemark.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
                llRemark.setVisibility(View.VISIBLE);
                tvInviteRemark.setText(bean.getRemark());
            }
            // The listener is reset on each bind so that clicks report the current position and
            // message.
            shadowLayout.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageClick(v, position, msg);
                }
            });
            // Both ends are converted with the bean's calendar festival type. A same-day range
            // shows only HH:mm for the end, as in '<start> - 10:30', and a multi-day range formats
            // both ends in full.
            if (bean.getStartDate() != null && bean.getEndDate() != null) {
                // Conversion or formatting errors are caught so the notifier and meeting room rows
                // below are still bound.
                try {
                    Calendar startCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(bean.getStartDate(), bean.getCalendarFestivalType());
                    Calendar endCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(bean.getEndDate(), bean.getCalendarFestivalType());
                    if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)
                            && startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH)
                            && startCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar.get(Calendar.DAY_OF_MONTH)) {
                        tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - "
                                + DatetimeUtil.INSTANCE.formatDate(endCalendar.getTime(), "HH:mm"));
                    } else {
                        tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - "
                                + DatetimeUtil.INSTANCE.formatCalendarToDo(endCalendar, true, false, true));
                    }
                } catch (Exception e) {
                    tvInviteTime.setText("");
                    LogUtil.e(TAG, e.getMessage());
                }
            } else {
                // Missing dates clear the text so a reused view does not keep an earlier time.
                tvInviteTime.setText("");
            }
            // Notifier ids are resolved against the current user's tenant from the presenter, not
            // the receiver's tenant. The empty receiver list limits the row to notifierMemberList.
            showMember(ll_notifier, tv_notifier, bean.getCreateUserId(), bean.isJoinCreate(), new ArrayList<>(), bean.getNotifierMemberList(), presenter.getChatInfo().getMyTenantId());
            // This is set both ways because a reused holder may have shown the entry for an
            // earlier message.
            if (bean.isAllowAddMeetingRoom()) {
                cl_add_meeting_room.setVisibility(View.VISIBLE);
            } else {
                cl_add_meeting_room.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one member row. IM user ids (with the creator first when isJoinCreate) are resolved
     * to nicknames in currentTenantId when participantsList is null; otherwise each member's
     * userName, else email, is used and members with neither are skipped. At most two names are
     * joined with '、'. For example, ['A','B'] gives 'A、B', while four names give 'A、B' plus etc
     * with no space, then the count text for 4.
     */
    public void showMember(LinearLayout ll_member, TextView tv_member, String createUserId, boolean isJoinCreate, List<String> receiverList, List<ScheduleMessageBean.MemberBean> participantsList, int currentTenantId) {
        StringBuilder userName = new StringBuilder();

        List<String> receiverNameList;
        if (participantsList == null) {
            // The list is copied so that adding the creator leaves the caller's list untouched.
            receiverNameList = new ArrayList<>(receiverList);
            if (isJoinCreate && !TextUtils.isEmpty(createUserId)) {
                receiverNameList.add(0, createUserId);
            }

            // Show at most two names, then "etc."
            for (int i = 0; i < receiverNameList.size(); i++) {
                if (i == 2) {
                    userName.append(TUIChatService.getAppContext().getString(R.string.etc));
                    break;
                }
                if (i > 0) {
                    userName.append("、");
                }
                userName.append(ContactUtil.INSTANCE.getNickNameByImUserId(receiverNameList.get(i), "", currentTenantId));
            }
        } else {
            receiverNameList = new ArrayList<>();
            for (ScheduleMessageBean.MemberBean bean : participantsList) {
                if (!TextUtils.isEmpty(bean.getUserName())) {
                    receiverNameList.add(bean.getUserName());
                } else if (!TextUtils.isEmpty(bean.getEmail())) {
                    receiverNameList.add(bean.getEmail());
                }
            }
            for (int i = 0; i < receiverNameList.size(); i++) {
                if (i == 2) {
                    userName.append(TUIChatService.getAppContext().getString(R.string.etc));
                    break;
                }
                if (i > 0) {
                    userName.append("、");
                }
                userName.append(receiverNameList.get(i));
            }
        }
        // No collected names hides the whole row.
        if (receiverNameList.isEmpty()) {
            ll_member.setVisibility(View.GONE);
        } else {
            ll_member.setVisibility(View.VISIBLE);
            // The count suffix is added only when the list was cut short, that is, when there are
            // three or more names.
            if (receiverNameList.size() >= 3) {
                String space = TUIChatService.getAppContext().getString(com.android.steadywork.R.string.blank_people_num, receiverNameList.size());
                userName.append(space);
            }
            tv_member.setText(userName.toString());
        }
    }

    /**
     * Builds one text for all rooms. Each entry is the room name followed by its tenant label, and
     * only the label is colored. Entries are separated by a full-width comma with none after the
     * last, so rooms 'A' and 'B' give 'A@x，B@y'. It needs a non-null list, and an empty list
     * yields empty text. It is static so that ScheduleChangeMessageHolder can reuse it.
     */
    public static SpannableStringBuilder getMeetingRoomSpan(List<ScheduleMessageBean.MeetingRoomBean> meetingRoomBeanList) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        for (int j = 0; j < meetingRoomBeanList.size(); j++) {
            ScheduleMessageBean.MeetingRoomBean scheduleTeamMeetingRoomBean = meetingRoomBeanList.get(j);
            // This fallback color is replaced only when the room's tenant id is found in
            // TenantImUserIdMapping.
            String color = "#999999";

            if (TenantImUserIdMapping.containsKey(scheduleTeamMeetingRoomBean.getMeetingRoomTenantId())) {
                color = TenantUtil.INSTANCE.getColorByTenantId(scheduleTeamMeetingRoomBean.getMeetingRoomTenantId());
            }
            // Offset where this entry starts, so each color span covers only this entry's tenant
            // label.
            int spannableStringLength = spannableString.length();
            String tenant_name = TenantUtil.INSTANCE.getTenantNameById(scheduleTeamMeetingRoomBean.getMeetingRoomTenantId(), true, true);
            // An empty name from TenantUtil falls back to '@' plus the tenant name carried by the
            // room bean.
            if (TextUtils.isEmpty(tenant_name)) {
                tenant_name = "@" + scheduleTeamMeetingRoomBean.getMeetingRoomTenantName();
            }
            String roomName = scheduleTeamMeetingRoomBean.getMeetingRoomName();
            // Labels longer than six characters are cut to six plus '...', so '@abcdefgh' becomes
            // '@abcde...'.
            if (tenant_name.length() > 6) {
                tenant_name = tenant_name.substring(0, 6) + "...";
            }
            roomName = roomName + tenant_name;
            spannableString.append(roomName);
            int tenantNameLength = spannableString.length();
            // The span runs from the entry start plus the room name length to the end of the
            // entry. A color parse failure is caught and leaves that label uncolored, while the
            // other rooms still render.
            try {
                int tenant_name_color = Color.parseColor(color);
                spannableString.setSpan(new ForegroundColorSpan(tenant_name_color), spannableStringLength + scheduleTeamMeetingRoomBean.getMeetingRoomName().length(), tenantNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (j != (meetingRoomBeanList.size() - 1)) {
                spannableString.append("，");
            }
        }
        return spannableString;
    }
}
