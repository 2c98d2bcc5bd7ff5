/*
 * Binds a meeting-room booking card on top of the base notification layout, filling the title,
 * theme, room, optional remark and time range from a MeetingRoomMessageBean. Taps on the card go
 * to onMessageClick. Any other message type keeps only what the base layout shows.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.ScheduleTimezoneUtil;
import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.MeetingRoomMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.Calendar;

import u7.LogUtil;

/**
 * 描述	     会议占用提醒消息
 */

public class MeetingRoomMessageHolder extends MessageNotificationHolder {

    private final TextView tvInviteTitle;
    private final TextView tvInviteTime;
    private final TextView tvInviteAddress;
    private final TextView tvInviteRemark;
    private final TextView tvTheme;
    private final ShadowLayout shadowLayout;
    private final LinearLayout ll_invite_remark;

    public MeetingRoomMessageHolder(View itemView) {
        super(itemView);
        tvInviteTitle = itemView.findViewById(R.id.tv_invite_title);
        tvInviteTime = itemView.findViewById(R.id.tv_invite_time);
        tvInviteAddress = itemView.findViewById(R.id.tv_invite_address);
        tvInviteRemark = itemView.findViewById(R.id.tv_invite_remark);
        tvTheme = itemView.findViewById(R.id.tv_theme);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
        ll_invite_remark = itemView.findViewById(R.id.ll_invite_remark);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void layoutViews(TUIMessageBean msg, int position) {
        super.layoutViews(msg, position);
        if (!(msg instanceof MeetingRoomMessageBean)) {
            return;
        }

        MeetingRoomMessageBean bean = (MeetingRoomMessageBean) msg;
        setTitleWithTag(tvInviteTitle, tvInviteTitle.getResources().getString(R.string.book_room_success), msg);
        // The remark row is hidden when the remark is empty, so a reused card never shows the
        // remark of an earlier message.
        if (!TextUtils.isEmpty(bean.getRemark())) {
            ll_invite_remark.setVisibility(View.VISIBLE);
            tvInviteRemark.setText(bean.getRemark());
        } else {
            ll_invite_remark.setVisibility(View.GONE);
        }
        tvTheme.setText(bean.getMeetingName());
        tvInviteAddress.setText(bean.getMeetingRoom());

        // The listener is set again on every bind so that it captures the current position and
        // message.
        shadowLayout.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });

        // If either date is missing the time text is cleared, so a half range is never shown.
        if (bean.getStartDate() == null || bean.getEndDate() == null) {
            tvInviteTime.setText("");
        } else {

            // 会议时间以北京时间存储，转换为本地时间显示
            try {
                // Both dates go through the same conversion with the same second argument, so the
                // day comparison below uses local calendars.
                Calendar startCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(bean.getStartDate(), 6);
                Calendar endCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(bean.getEndDate(), 6);

                // When start and end fall on the same local day, the end shows only HH:mm, such as
                // a full start followed by "- 15:30"; otherwise both ends use the full
                // formatCalendarToDo form.
                if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR) && startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH) && startCalendar.get(Calendar.DATE) == endCalendar.get(Calendar.DATE)) {
                    tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatDate(endCalendar.getTime(), "HH:mm"));
                } else {
                    tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatCalendarToDo(endCalendar, true, false, true));
                }
            } catch (Exception e) {
                // A failure in conversion or formatting is logged and clears the time.
                tvInviteTime.setText("");
                LogUtil.e(TAG, e.getMessage());
            }

        }

    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_meeting_room;
    }
}
