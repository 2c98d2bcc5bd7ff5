/*
 * Binds a shared meeting card with the title, host name, an attendee summary, the meeting time
 * range and the message time. ScheduleTimezoneUtil turns the start and end strings into local
 * Calendars, and the range is shortened when both fall on the same local day. showMember takes its
 * target TextView as a parameter and builds a styled line with a bold label, at most two attendee
 * names and a people count. Time conversion has its own try block, so a failure there still leaves
 * the title, host and members shown.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.ScheduleTimezoneUtil;
import com.im.imsdk.message.ShareMeetingElement;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareMeetingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.Calendar;
import java.util.List;

import u7.LogUtil;
import u7.ThemeUtil;

public class ShareMeetingMessageHolder extends MessageContentHolder {

    private final TextView tvMeetingTitle;
    private final TextView tvMeetingTime;
    private final TextView tvMeetingHost;
    private final TextView tvMeetingMember;
    private final TextView tvMsgTime;

    public ShareMeetingMessageHolder(View itemView) {
        super(itemView);
        tvMeetingTitle = itemView.findViewById(R.id.tv_meeting_title);
        tvMeetingTime = itemView.findViewById(R.id.tv_meeting_time);
        tvMeetingHost = itemView.findViewById(R.id.tv_meeting_host);
        tvMeetingMember = itemView.findViewById(R.id.tv_meeting_member);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
    }


    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_share_meeting;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        if (!(msg instanceof ShareMeetingMessageBean)) {
            return;
        }
        ShareMeetingMessageBean mShareMeetingMessageBean = (ShareMeetingMessageBean) msg;
        try {
            tvMeetingTitle.setText(mShareMeetingMessageBean.getTitle());
            tvMeetingHost.setText(mShareMeetingMessageBean.getHost().getName());
            // The count shown is the bean's attendee count, separate from how many names the list
            // holds.
            showMember(tvMeetingMember, mShareMeetingMessageBean.getAttendee(), mShareMeetingMessageBean.getAttendeeCount());
            // If either end is missing, the time line is cleared so text from an earlier bind does
            // not remain.
            if (mShareMeetingMessageBean.getStartDate() == null || mShareMeetingMessageBean.getEndDate() == null) {
                tvMeetingTime.setText("");
            } else {
                // A conversion failure is logged here and the outer binding continues;
                // tvMeetingTime is then cleared.
                try {
                    Calendar startCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(mShareMeetingMessageBean.getStartDate(), 6);
                    Calendar endCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(mShareMeetingMessageBean.getEndDate(), 6);
                    // Same day is decided by local year, month and day of month: 09:00 to 10:30 on
                    // one day shows the formatted start followed by - 10:30, while a meeting
                    // ending the next day shows both ends fully formatted.
                    if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR) && startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH) && startCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar.get(Calendar.DAY_OF_MONTH)) {
                        //同一天
                        tvMeetingTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatDate(endCalendar.getTime(), "HH:mm"));
                    } else {
                        tvMeetingTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatCalendarToDo(endCalendar, true, false, true));
                    }
                } catch (Exception e) {
                    tvMeetingTime.setText("");
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "layoutViews:" + e.getMessage());
        }
        // Time color is set after the try blocks, so it applies even when binding the meeting
        // fields failed.
        if (msg.isSelf()) {
            tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_8ea6b8));
        } else {
            if (ThemeUtil.isDarkMode(App.instance)) {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.color_FFFFFF));
            } else {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_b5b5b5));
            }
        }
        tvMsgTime.setText(DatetimeUtil.INSTANCE.formatDate(msg.getMessageTime(), "HH:mm"));

        msgContentFrame.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                msg_content_container.performLongClick();
            }
            return true;
        });
    }

    /**
     * An empty list hides the line even when count is positive. Otherwise the text is the
     * message_meeting_member label, a space, then the names: for attendees A, B, C and count 3 it
     * is A、B, the etc string, a space, and blank_people_num formatted with 3; for a single
     * attendee A it is A followed by that count string.
     */
    public void showMember(TextView tvMeetingMember, List<ShareMeetingElement.Attendee> memberList, int count) {
        if (memberList.isEmpty()) {
            tvMeetingMember.setVisibility(View.GONE);
        } else {
            tvMeetingMember.setVisibility(View.VISIBLE);
            StringBuilder memberNameStringBuilder = new StringBuilder();
            // 最多显示两个成员名字
            for (int i = 0; i < memberList.size(); i++) {
                // The check runs before appending, so index 2 adds the etc suffix and stops
                // instead of adding a third name, and index 0 gets no separator.
                if (i == 2) {
                    memberNameStringBuilder.append(TUIChatService.getAppContext().getString(R.string.etc));
                    memberNameStringBuilder.append(" ");
                    break;
                } else if (i > 0) {
                    memberNameStringBuilder.append("、");
                }
                memberNameStringBuilder.append(memberList.get(i).getName());
            }
            // count comes from the caller and is not derived from memberList.size().
            memberNameStringBuilder.append(TUIChatService.getAppContext().getString(com.android.steadywork.R.string.blank_people_num, count));
            String memberText = TUIChatService.getAppContext().getString(R.string.message_meeting_member);
            String resourceText = memberText + " " + memberNameStringBuilder.toString();
            SpannableString spannString = new SpannableString(resourceText);
            ForegroundColorSpan keyColor = new ForegroundColorSpan(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_747683));
            // The label span from 0 to memberText.length() is both colored and bolded; the value
            // color starts at that same offset, so it covers the separating space, the names and
            // the count.
            spannString.setSpan(keyColor, 0, memberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
            spannString.setSpan(boldStyleSpan, 0, memberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan valueColor = new ForegroundColorSpan(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_2D2D2D));
            spannString.setSpan(valueColor, memberText.length(), resourceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMeetingMember.setText(spannString);

        }
    }
}
