/*
 * Binds a schedule-change chat message into the shared schedule card layout, filling the header,
 * title, meeting rooms, remark, time range and member rows from a ScheduleChangeMessageBean.
 * layoutViews first lets the parent holder bind the common parts. It then builds a spanned header:
 * for update type 5 this is a formatted meeting-room-change line with the operator's tenant name
 * colored, and otherwise it is the bean's title, in both cases optionally followed by a colored,
 * smaller receiver tenant name. Meeting rooms are rendered by
 * ScheduleMessageHolder.getMeetingRoomSpan, and the member and notifier rows by showMember.
 * Because the holder is reused for other messages, every optional row is explicitly shown or
 * hidden on each bind.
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
import com.tencent.qcloud.tuikit.tuichat.bean.message.ScheduleChangeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ScheduleMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import u7.LogUtil;

/**
 * Relies on MessageNotificationHolder for presenter, mContext, onItemClickListener and TAG, and
 * declares the same view set as ScheduleMessageHolder against the same layout, so both holders
 * depend on the same view ids.
 */
public class ScheduleChangeMessageHolder extends MessageNotificationHolder {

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
     * Every view is looked up once per holder; layoutViews only rebinds these references, so the
     * layout from getVariableLayout must contain all of these ids.
     */
    public ScheduleChangeMessageHolder(View itemView) {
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
        // Same card layout as ScheduleMessageHolder, which is why the meeting room text built
        // there can be set on this holder's address view.
        return R.layout.message_adapter_content_schedule;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void layoutViews(TUIMessageBean msg, final int position) {
        // The parent binds the common notification parts first; everything below runs only for a
        // ScheduleChangeMessageBean, otherwise these views keep what an earlier bind left in them.
        super.layoutViews(msg, position);
        if (msg instanceof ScheduleChangeMessageBean) {
            ScheduleChangeMessageBean bean = (ScheduleChangeMessageBean) msg;
            ivInviteAvatar.setImageHeaderUrl(bean.getAvatar());
            String name;
            // Fallback color for the operator name, kept when the operator tenant is not in the
            // local tenant map or when its color string cannot be parsed.
            String color = "#999999";
            SpannableStringBuilder inviterContent;
            // Meeting room change: highlight the operator's tenant name in the title
            if (bean.getUpdateType() == 5){
                // Known tenants use TenantUtil's name and color. Unknown ones fall back to '@'
                // plus the operator tenant name carried by the message, cut to six characters plus
                // '...', so '@abcdefgh' becomes '@abcde...'.
                if (TenantImUserIdMapping.tenantIdImUserIdMap.containsKey(bean.getOperatorTenantId())) {
                    name = TenantUtil.INSTANCE.getTenantNameById(bean.getOperatorTenantId(), true, true);
                    color = TenantUtil.INSTANCE.getColorByTenantId(bean.getOperatorTenantId());
                } else {
                    String tenant = "@" + bean.getOperatorTenantName();
                    if (tenant.length() > 6) {
                        tenant = tenant.substring(0, 6) + "...";
                    }
                    name = tenant;
                }
                // A null new title becomes empty so that the concatenation and the span offsets
                // below stay valid.
                String title = "";
                if (bean.getTitleNew() != null){
                    title = bean.getTitleNew();
                }
                // Title and name go in as a single format argument, so the name occupies the range
                // right after the title only when that argument sits at the start of the resource
                // string.
                String content = TUIChatService.getAppContext().getString(com.android.steadywork.R.string.schedule_message_change_meeting_room, title + name);

                inviterContent = new SpannableStringBuilder(content);
                // With title 'Sync' (length 4) and name '@abcde...' (length 9), characters 4 to 13
                // are colored. The bounds check skips the span instead of letting setSpan throw
                // when the name is empty or the formatted text is shorter.
                int start = title.length();
                int end = start + name.length();
                if (start < end && end <= inviterContent.length()) {
                    int nameColor;
                    // A malformed tenant color string falls back to the default color instead of
                    // failing the whole bind.
                    try {
                        nameColor = Color.parseColor(color);
                    } catch (IllegalArgumentException e) {
                        nameColor = Color.parseColor("#999999");
                    }
                    inviterContent.setSpan(
                            new ForegroundColorSpan(nameColor),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            } else {
                inviterContent = new SpannableStringBuilder(bean.getTitle());
            }
            // When the current tenant id is 0 and the user belongs to more than one enterprise,
            // the receiver's tenant name is appended after a space. For example, a header of
            // length 10 plus ' Team' gets the tenant color and a 12sp size over characters 10 to
            // 15.
            if (presenter.getChatInfo().getMyTenantId() == 0 && AppKt.getAppViewModel().getEnterpriseCount() > 1) {
                String tenant = " " + TenantUtil.INSTANCE.getTenantNameById(TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver()), true, true);
                int nameColor = Color.parseColor(TenantUtil.INSTANCE.getColorByTenantId(TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver())));
                int spanLength = inviterContent.length();
                inviterContent.append(tenant);
                ForegroundColorSpan fcSpan = new ForegroundColorSpan(nameColor);
                // With dip set to false, AbsoluteSizeSpan takes pixels, so 12sp is converted
                // first.
                AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(DensityUtil.INSTANCE.sp2px(mContext, 12), false);
                inviterContent.setSpan(fcSpan, spanLength, inviterContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                inviterContent.setSpan(textSize, spanLength, inviterContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            tvInviteName.setText(inviterContent);
            tvInviteTitle.setText(bean.getScheduleName());
            // The structured room list takes precedence over the plain meetingRoom string; the
            // address row is hidden only when both are absent.
            if (bean.getMeetingRoomBeanList() != null && !(bean.getMeetingRoomBeanList().isEmpty())) {
                ll_invite_address.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableString = ScheduleMessageHolder.getMeetingRoomSpan(bean.getMeetingRoomBeanList());
                tvInviteAddress.setText(spannableString);
            } else if (!TextUtils.isEmpty(bean.getMeetingRoom())) {
                ll_invite_address.setVisibility(View.VISIBLE);
                tvInviteAddress.setText(bean.getMeetingRoom());
            } else {
                ll_invite_address.setVisibility(View.GONE);
            }
            // Whitespace-only remarks count as empty, and this hides both the divider line and the
            // remark row.
            if (bean.getRemark() == null || TextUtils.isEmpty(bean.getRemark().trim())) {
                viewLine.setVisibility(View.GONE);
                llRemark.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
                llRemark.setVisibility(View.VISIBLE);
                tvInviteRemark.setText(bean.getRemark());
            }
            // The listener is replaced on every bind so that it reports this bind's position and
            // message, not those of an item the view showed before.
            shadowLayout.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageClick(v, position, msg);
                }
            });
            // Both ends go through the same conversion with the bean's type. A range within one
            // local day shows the end as HH:mm only, as in '<start> - 10:30', while a multi-day
            // range formats both ends in full.
            if (bean.getStartDate() != null && bean.getEndDate() != null) {
                // Any failure in conversion or formatting is caught, so the remaining rows below
                // are still bound.
                try {
                    Calendar startCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(bean.getStartDate(), bean.getType());
                    Calendar endCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(bean.getEndDate(), bean.getType());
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
                // A missing start or end clears the text so that a reused view shows no earlier
                // time.
                tvInviteTime.setText("");
            }

            // Update type 5 hides the member, notifier and add-meeting-room rows; other types show
            // them according to the bean's lists and flag.
            if (bean.getUpdateType() == 5){
                ll_member.setVisibility(View.GONE);
                ll_notifier.setVisibility(View.GONE);
                cl_add_meeting_room.setVisibility(View.GONE);
            } else {
                // This guard ensures showMember gets a non-null receiverList whenever
                // participantsList is null, since showMember copies that list.
                if (bean.getReceiverList() != null || bean.getParticipantsList() != null) {
                    showMember(ll_member, tv_member, bean.getCreateUserId(), bean.isJoinCreate(), bean.getReceiverList(), bean.getParticipantsList(), TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver()));
                } else {
                    ll_member.setVisibility(View.GONE);
                }
                // Notifiers pass an empty receiver list, so this row hides itself when
                // notifierMemberList yields no names; any ids are resolved against the receiver's
                // tenant.
                showMember(ll_notifier, tv_notifier, bean.getCreateUserId(), bean.isJoinCreate(), new ArrayList<>(), bean.getNotifierMemberList(), TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver()));
                if (bean.isAllowAddMeetingRoom()) {
                    cl_add_meeting_room.setVisibility(View.VISIBLE);
                } else {
                    cl_add_meeting_room.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills one member row. If participantsList is null, it resolves receiverList IM user ids
     * (with the creator first when isJoinCreate) to nicknames in currentTenantId. Otherwise it
     * takes each member's userName, else email, and skips members with neither. At most two names
     * are joined with '、', followed by the etc string and a space, and the total count is always
     * appended. For example, four receivers give 'A、B' plus etc plus the count text for 4. An
     * empty result hides the row.
     */
    public void showMember(LinearLayout ll_member, TextView tv_member, String createUserId, boolean isJoinCreate, List<String> receiverList, List<ScheduleMessageBean.MemberBean> participantsList, int currentTenantId) {
        StringBuilder userName = new StringBuilder();
        int num;

        List<String> receiverNameList;
        if (participantsList == null) {
            // The list is copied so that inserting the creator leaves the caller's list unchanged.
            receiverNameList = new ArrayList<>(receiverList);
            if (isJoinCreate && !TextUtils.isEmpty(createUserId)) {
                receiverNameList.add(0, createUserId);
            }

            // Show at most two names, then "etc."
            for (int i = 0; i < receiverNameList.size(); i++) {
                if (i == 2) {
                    userName.append(TUIChatService.getAppContext().getString(R.string.etc));
                    userName.append(" ");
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
                    userName.append(" ");
                    break;
                }
                if (i > 0) {
                    userName.append("、");
                }
                userName.append(receiverNameList.get(i));
            }
        }
        // The count covers every collected name, not only the two that are shown.
        num = receiverNameList.size();
        if (receiverNameList.isEmpty()) {
            ll_member.setVisibility(View.GONE);
        } else {
            ll_member.setVisibility(View.VISIBLE);
            String space = TUIChatService.getAppContext().getString(com.android.steadywork.R.string.blank_people_num, num);
            userName.append(space);
            tv_member.setText(userName.toString());
        }
    }
}
