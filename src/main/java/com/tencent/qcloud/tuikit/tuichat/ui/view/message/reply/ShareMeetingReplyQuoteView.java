/*
 * Renders the quoted preview of a shared-meeting message: title, host, a shortened attendee list
 * and the meeting's time range. onDrawReplyQuote first rejects other bean types, then swaps the
 * card for a status line when the original is revoked or deleted. Otherwise it fills the fields
 * inside a try block, so a bad field is logged rather than thrown. showMember builds the attendee
 * text and toggles its row. The time-label colour is set last, outside the try, so it still
 * applies when filling the fields fails.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.ScheduleTimezoneUtil;
import com.im.imsdk.message.ShareMeetingElement;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareMeetingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareMeetingReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import java.util.Calendar;
import java.util.List;

import u7.ThemeUtil;
import u7.LogUtil;

public class ShareMeetingReplyQuoteView extends TUIReplyQuoteView {
    private final ConstraintLayout root;
    private final TextView tvMsgTime;
    private final TextView messageRevokedTv;
    private final TextView tvMeetingTitle;
    private final TextView tvMeetingTime;
    private final TextView tvMeetingHost;
    private final LinearLayout llMeetingMember;
    private final TextView tvMeetingMember;

    public ShareMeetingReplyQuoteView(Context context) {
        super(context);
        root = (ConstraintLayout) findViewById(R.id.cl_root);
        tvMsgTime = (TextView) findViewById(R.id.tv_msg_time);
        messageRevokedTv = (TextView) findViewById(R.id.tv_message_revoked);
        tvMeetingTitle = (TextView) findViewById(R.id.tv_meeting_title);
        tvMeetingTime = (TextView) findViewById(R.id.tv_meeting_time);
        tvMeetingHost = (TextView) findViewById(R.id.tv_meeting_host);
        llMeetingMember = (LinearLayout) findViewById(R.id.ll_meeting_member);
        tvMeetingMember = (TextView) findViewById(R.id.tv_meeting_member);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_share_meeting;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean messageReplyQuoteBean) {
        if (!(messageReplyQuoteBean instanceof ShareMeetingReplyQuoteBean)) {
            return;
        }
        ShareMeetingReplyQuoteBean shareMeetingReplyQuoteBean = (ShareMeetingReplyQuoteBean) messageReplyQuoteBean;

        // Revoked takes precedence over deleted, and both branches return before any meeting field
        // is read.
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

        ShareMeetingMessageBean messageBean = (ShareMeetingMessageBean) shareMeetingReplyQuoteBean.getMessageBean();
        // An exception from any step here, such as a null host or a null attendee list, is logged
        // and skips every step after the failing one. Those later fields keep whatever text they
        // already had.
        try {
            tvMeetingTitle.setText(messageBean.getTitle());
            tvMeetingHost.setText(messageBean.getHost().getName());
            showMember(llMeetingMember, tvMeetingMember, messageBean.getAttendee());
            // Unless both ends are present, the time text is cleared rather than showing half a
            // range.
            if (messageBean.getStartDate() == null || messageBean.getEndDate() == null) {
                tvMeetingTime.setText("");
            } else {
                try {
                    // Both ends go through the same converter with the same second argument, 6, so
                    // they are converted alike and can be compared by calendar day.
                    Calendar startCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(messageBean.getStartDate(), 6);
                    Calendar endCalendar = ScheduleTimezoneUtil.beijingStringToLocalCalendar(messageBean.getEndDate(), 6);

                    int startYear = startCalendar.get(Calendar.YEAR);
                    int endYear = endCalendar.get(Calendar.YEAR);

                    // Year, month and day of month are all compared, because equal day numbers in
                    // different months are still different days. For example, 09:00 to 10:30 on
                    // one day shows the full start followed by " - 10:30", while an end on the
                    // next day shows both ends in full.
                    if (startYear != endYear || startCalendar.get(Calendar.MONTH) != endCalendar.get(Calendar.MONTH)
                            || startCalendar.get(Calendar.DAY_OF_MONTH) != endCalendar.get(Calendar.DAY_OF_MONTH)
                    ) {
                        tvMeetingTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatCalendarToDo(endCalendar, true, false, true));
                    } else {
                        tvMeetingTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startCalendar, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatDate(endCalendar.getTime(), "HH:mm"));
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "layoutViews:" + e.getMessage());
        }

        if (messageBean.isSelf()) {
            tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_8ea6b8));
        } else {
            if (ThemeUtil.isDarkMode(App.instance)) {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.color_FFFFFF));
            } else {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_b5b5b5));
            }
        }
    }

    /**
     * Lists at most two names, separated by "、". If a third exists, it appends the etc string and
     * a space and stops. It then appends the people-count string, filled with the full list size.
     * For example, attendees A, B and C give "A、B" + etc + " " + count(3), while a lone A gives
     * "A" + count(1). An empty list hides the row and leaves the text unchanged. A null list
     * throws on size().
     */
    public void showMember(LinearLayout ll_member, TextView tv_member, List<ShareMeetingElement.Attendee> member) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < member.size(); i++) {
            if (i == 2) {
                sb.append(TUIChatService.getAppContext().getString(R.string.etc));
                sb.append(" ");
                break;
            } else {
                if (i > 0) {
                    sb.append("、");
                }
                sb.append(member.get(i).getName());
            }
        }

        if (member.isEmpty()) {
            ll_member.setVisibility(GONE);
        } else {
            ll_member.setVisibility(VISIBLE);
            sb.append(TUIChatService.getAppContext().getString(com.android.steadywork.R.string.blank_people_num, member.size()));
            tv_member.setText(sb.toString());
        }
    }
}
