/*
 * Renders the quoted preview of a shared schedule entry: title, optional meeting room, a shortened
 * receiver list, optional remark, an icon and the time range. onDrawReplyQuote rejects other bean
 * types and replaces the card with a status line for revoked or deleted originals. Otherwise it
 * fills each section and hides the rows whose data is empty. getMemberShow builds the receiver
 * text. Only the time-range step is wrapped in a try, so a failure in any earlier section
 * propagates to the caller.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.ScheduleTimezoneUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareSchedulerMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareSchedulerReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.yz.fastimage.FastImageView;

import java.util.Calendar;
import java.util.List;

import u7.LogUtil;

public class ShareSchedulerReplyQuoteView extends TUIReplyQuoteView {
    private final TextView tvInviteTitle;
    private final TextView tvInviteTime;
    private final TextView tvInviteAddress;
    private final TextView tvInviteRemark;
    private final LinearLayout ll_member;
    private final TextView tv_member;
    private final LinearLayout llRemark;
    private final LinearLayout ll_invite_address;
    private final ConstraintLayout root;
    private final TextView tvMsgTime;
    private final TextView messageRevokedTv;
    private final FastImageView iv_schedule_icon;

    public ShareSchedulerReplyQuoteView(Context context) {
        super(context);
        tvInviteTitle = (TextView) findViewById(R.id.tv_invite_title);
        tvInviteTime = (TextView) findViewById(R.id.tv_invite_time);
        tvInviteAddress = (TextView) findViewById(R.id.tv_invite_address);
        tvInviteRemark = (TextView) findViewById(R.id.tv_invite_remark);
        ll_member = (LinearLayout) findViewById(R.id.ll_member);
        tv_member = (TextView) findViewById(R.id.tv_member);
        llRemark = (LinearLayout) findViewById(R.id.ll_invite_remark);
        ll_invite_address = (LinearLayout) findViewById(R.id.ll_invite_address);
        root = (ConstraintLayout) findViewById(R.id.cl_root);
        tvMsgTime = (TextView) findViewById(R.id.tv_msg_time);
        messageRevokedTv = (TextView) findViewById(R.id.tv_message_revoked);
        iv_schedule_icon = (FastImageView) findViewById(R.id.iv_schedule_icon);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_share_schedule;
    }

    /**
     * Shows at most the first two names, joined by "、". It adds the etc string and a space when a
     * third exists, then always appends the people-count string. That count is filled with
     * memberCount rather than the list size, so it can exceed the names listed. For example, [A,
     * B, C] with a count of 10 gives "A、B" + etc + " " + count(10), and [A] with 1 gives "A" +
     * count(1).
     */
    public String getMemberShow(List<String> listMember, int memberCount) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < listMember.size(); i++) {
            if (i == 2) {
                sb.append(TUIChatService.getAppContext().getString(R.string.etc));
                sb.append(" ");
                break;
            } else {
                if (i > 0) {
                    sb.append("、");
                }
                sb.append(listMember.get(i));
            }
        }
        sb.append(TUIChatService.getAppContext().getString(com.android.steadywork.R.string.blank_people_num, memberCount));
        return sb.toString();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean messageReplyQuoteBean) {
        if (!(messageReplyQuoteBean instanceof ShareSchedulerReplyQuoteBean)) {
            return;
        }
        ShareSchedulerReplyQuoteBean shareScheduleReplyQuoteBean = (ShareSchedulerReplyQuoteBean) messageReplyQuoteBean;
        // Revoked wins over deleted, and both branches return before the schedule bean is cast or
        // read.
        if (messageReplyQuoteBean.getMessageBean().isRevoke()) {
            root.setVisibility(GONE);
            messageRevokedTv.setVisibility(VISIBLE);
            messageRevokedTv.setText(com.android.steadywork.R.string.message_revoked);
            return;
        } else if (messageReplyQuoteBean.getMessageBean().isDelete()) {
            root.setVisibility(GONE);
            messageRevokedTv.setVisibility(VISIBLE);
            messageRevokedTv.setText(com.android.steadywork.R.string.message_delete);
            return;
        }

        root.setPadding(0, 0, 0, 0);
        // The message-time label is hidden in this quote whoever sent the message, so no
        // sender-based colouring is done here.
        tvMsgTime.setVisibility(GONE);

        ShareSchedulerMessageBean messageBean = (ShareSchedulerMessageBean) shareScheduleReplyQuoteBean.getMessageBean();
        tvInviteTitle.setText(messageBean.getTitle());
        // TextUtils.isEmpty treats null and the empty string alike, so either one hides the
        // address row.
        if (TextUtils.isEmpty(messageBean.getMeetingRoom())) {
            ll_invite_address.setVisibility(View.GONE);
        } else {
            ll_invite_address.setVisibility(View.VISIBLE);
            tvInviteAddress.setText(messageBean.getMeetingRoom());
        }

        // A null or empty receiver list hides the row. Otherwise the count shown comes from
        // getReceiverCount, not from the list length.
        if (messageBean.getReceiverList() == null || messageBean.getReceiverList().isEmpty()) {
            ll_member.setVisibility(GONE);
        } else {
            ll_member.setVisibility(VISIBLE);
            tv_member.setText(getMemberShow(messageBean.getReceiverList(), messageBean.getReceiverCount()));
        }
        if (TextUtils.isEmpty(messageBean.getRemark())) {
            llRemark.setVisibility(GONE);
        } else {
            llRemark.setVisibility(VISIBLE);
            tvInviteRemark.setText(messageBean.getRemark());
        }

        // The icon is made VISIBLE on every draw, so an INVISIBLE set by the default branch during
        // an earlier draw of this view does not stick.
        iv_schedule_icon.setVisibility(VISIBLE);
        // Festival type decides the built-in icon; other types fall back to the message's own icon
        switch (messageBean.getCalendarFestivalType()) {
            case 3:
                iv_schedule_icon.setImageName("schedule_icon1.png");
                break;
            case 5:
                iv_schedule_icon.setImageName("schedule_icon8.png");
                break;
            case 2:
                iv_schedule_icon.setImageName("schedule_icon9.png");
                break;
            case 1:
                iv_schedule_icon.setImageName("schedule_icon5.png");
                break;
            case 4:
                iv_schedule_icon.setImageName("schedule_icon10.png");
                break;
            case 6:
                iv_schedule_icon.setImageName("schedule_icon16.png");
                break;
            // With no icon URL the icon becomes INVISIBLE rather than GONE, so it keeps its space
            // in the layout.
            default:
                if (!TextUtils.isEmpty(messageBean.getIconUrl())) {
                    iv_schedule_icon.setImageName(messageBean.getIconUrl());
                } else {
                    iv_schedule_icon.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Both ends are required; if either is missing, the time text is cleared.
        if (messageBean.getStartDate() == null || messageBean.getEndDate() == null) {
            tvInviteTime.setText("");
        } else {
            try {
                // The festival type is passed as the converter's second argument for both ends, so
                // they are converted with the same setting and can be compared by calendar day.
                Calendar startCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(messageBean.getStartDate(), messageBean.getCalendarFestivalType());
                Calendar endCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(messageBean.getEndDate(), messageBean.getCalendarFestivalType());

                int startYear = startCalendar.get(Calendar.YEAR);
                int endYear = endCalendar.get(Calendar.YEAR);

                // A different year, month or day shows both ends in full, while the same day shows
                // the full start and only the end's HH:mm. For example, 14:00 to 15:00 on one day
                // gives the full start followed by " - 15:00".
                if (startYear != endYear || startCalendar.get(Calendar.MONTH) != endCalendar.get(Calendar.MONTH)
                        || startCalendar.get(Calendar.DAY_OF_MONTH) != endCalendar.get(Calendar.DAY_OF_MONTH)
                ) {
                    tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatCalendarToDo(endCalendar, true, false, true));
                } else {
                    tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatDate(endCalendar.getTime(), "HH:mm"));
                }
            } catch (Exception e) {
                LogUtil.log("ShareSchedulerReplyQuoteView", e.getMessage());
            }
        }
    }
}
