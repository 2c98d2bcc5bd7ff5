/*
 * Binds a shared-schedule chat message into a card. layoutVariableViews fills the title, the
 * optional place, receiver and remark rows, an icon, a time range and the send time, then wires
 * taps to the shared item listener. Optional rows are set to GONE when their data is empty so the
 * card collapses. Every branch sets visibility explicitly because the holder's views are reused
 * across binds. showMember builds the receiver line and can itself hide the member row, and date
 * parsing failures are only logged.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.ScheduleTimezoneUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareSchedulerMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

import java.util.Calendar;
import java.util.List;

import u7.LogUtil;
import u7.ThemeUtil;

public class ShareScheduleMessageHolder extends MessageContentHolder {
    private final TextView tvTitle;
    private final TextView tvInviteTitle;
    private final TextView tvInviteTime;
    private final TextView tvInviteAddress;
    private final LinearLayout llRemark;
    private final TextView tvInviteRemark;
    private final TextView tv_member;
    private final LinearLayout ll_invite_address;
    private final LinearLayout ll_member;
    private final TextView tvMsgTime;
    private final FastImageView iv_schedule_icon;

    public ShareScheduleMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvInviteTitle = itemView.findViewById(R.id.tv_invite_title);
        tvInviteTime = itemView.findViewById(R.id.tv_invite_time);
        tvInviteAddress = itemView.findViewById(R.id.tv_invite_address);
        tvInviteRemark = itemView.findViewById(R.id.tv_invite_remark);
        tv_member = itemView.findViewById(R.id.tv_member);
        llRemark = itemView.findViewById(R.id.ll_invite_remark);
        ll_invite_address = itemView.findViewById(R.id.ll_invite_address);
        ll_member = itemView.findViewById(R.id.ll_member);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        iv_schedule_icon = itemView.findViewById(R.id.iv_schedule_icon);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_share_schedule;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        if (!(msg instanceof ShareSchedulerMessageBean)) {
            return;
        }
        // The header is always the fixed schedule string and is not taken from the message.
        tvTitle.setText(App.instance.getText(com.android.steadywork.R.string.schedule));
        ShareSchedulerMessageBean bean = (ShareSchedulerMessageBean) msg;
        tvInviteTitle.setText(bean.getTitle());

        if (TextUtils.isEmpty(bean.getMeetingRoom())) {
            ll_invite_address.setVisibility(View.GONE);
        } else {
            ll_invite_address.setVisibility(View.VISIBLE);
            tvInviteAddress.setText(bean.getMeetingRoom());
        }

        // showMember is only reached when there is at least one receiver, so a null list never
        // reaches its loop.
        if (bean.getReceiverList() != null && !bean.getReceiverList().isEmpty()) {
            ll_member.setVisibility(View.VISIBLE);
            showMember(ll_member, tv_member, bean.getReceiverList(), bean.getReceiverCount());
        } else {
            ll_member.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(bean.getRemark())) {
            llRemark.setVisibility(View.GONE);
        } else {
            llRemark.setVisibility(View.VISIBLE);
            tvInviteRemark.setText(bean.getRemark());
        }
        // The icon is made visible first because the default branch may have set it INVISIBLE on
        // an earlier bind. INVISIBLE, unlike GONE, keeps the icon's space in the card.
        iv_schedule_icon.setVisibility(View.VISIBLE);
        //节日类型使用内置图标，其余使用日程自带图标
        switch (bean.getCalendarFestivalType()) {
            case 1:
                iv_schedule_icon.setImageName("schedule_icon5.png");
                break;
            case 2:
                iv_schedule_icon.setImageName("schedule_icon9.png");
                break;
            case 3:
                iv_schedule_icon.setImageName("schedule_icon1.png");
                break;
            case 4:
                iv_schedule_icon.setImageName("schedule_icon10.png");
                break;
            case 5:
                iv_schedule_icon.setImageName("schedule_icon8.png");
                break;
            case 6:
                iv_schedule_icon.setImageName("schedule_icon16.png");
                break;
            // Any type outside 1 to 6 lands here. The icon URL is passed to setImageName just as
            // the bundled names are, and an empty URL hides the icon.
            default:
                if (!TextUtils.isEmpty(bean.getIconUrl())) {
                    iv_schedule_icon.setImageName(bean.getIconUrl());
                } else {
                    iv_schedule_icon.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // A range needs both ends. If either end is missing, the text is cleared so a reused view
        // shows no stale range.
        if (bean.getStartDate() == null || bean.getEndDate() == null) {
            tvInviteTime.setText("");
        } else {
            try {
                Calendar startC = DatetimeUtil.INSTANCE.stringToCalendar(bean.getStartDate());
                Calendar endC = DatetimeUtil.INSTANCE.stringToCalendar(bean.getEndDate());
                // ScheduleTimezoneUtil decides whether the schedule counts as all-day from the
                // all-day flag, the start string and the festival type, not from the flag alone.
                if (ScheduleTimezoneUtil.isTrustedAllDay(bean.isAllDay(), bean.getStartDate(), bean.getCalendarFestivalType())) {
                    // Whether both ends fall on the same calendar day is tested by comparing year,
                    // month and day of month. For an all-day schedule on one day, one date plus
                    // the all-day string is shown. Otherwise the start and end dates are joined by
                    // a dash, with the all-day string appended once at the end.
                    if (startC.get(Calendar.YEAR) == endC.get(Calendar.YEAR)
                            && startC.get(Calendar.MONTH) == endC.get(Calendar.MONTH)
                            && startC.get(Calendar.DAY_OF_MONTH) == endC.get(Calendar.DAY_OF_MONTH)) {
                        tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startC, true, false, false) + mContext.getString(com.android.steadywork.R.string.all_day));
                    } else {
                        tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startC, true, false, false) + " - " + DatetimeUtil.INSTANCE.formatCalendarToDo(endC, true, false, false) + mContext.getString(com.android.steadywork.R.string.all_day));
                    }
                } else {
                    // Timed schedules pass true as the last formatCalendarToDo flag instead of
                    // false. If both ends fall on one day, the end is shown only as HH:mm, so an
                    // end at 18:30 gives the formatted start, a dash and 18:30. If they fall on
                    // different days, both ends are fully formatted.
                    if (startC.get(Calendar.YEAR) == endC.get(Calendar.YEAR)
                            && startC.get(Calendar.MONTH) == endC.get(Calendar.MONTH)
                            && startC.get(Calendar.DAY_OF_MONTH) == endC.get(Calendar.DAY_OF_MONTH)) {
                        tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startC, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatDate(endC.getTime(), "HH:mm"));
                    } else {
                        tvInviteTime.setText(DatetimeUtil.INSTANCE.formatCalendarToDo(startC, true, false, true) + " - " + DatetimeUtil.INSTANCE.formatCalendarToDo(endC, true, false, true));
                    }
                }
            } catch (Exception e) {
                // A parse or format error is logged, and the time is cleared.
                tvInviteTime.setText("");
                LogUtil.log(TAG, e.getMessage());
            }
        }

        // The send-time colour is fixed for own messages and chosen by theme, white or grey, for
        // others.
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

        // Long presses are forwarded to msg_content_container and always consumed, even without a
        // listener.
        msgContentFrame.setOnLongClickListener(v -> {
                    if (onItemClickListener != null) {
                        msg_content_container.performLongClick();
                    }
                    return true;
                }
        );
    }

    /**
     * Builds the receiver line from up to two names joined by 、. When there are more receivers, it
     * appends the etc string and a space, then the count string formatted with receiverCount. For
     * example, names A, B and C with count 5 give A、B, the etc text, a space, and the count text
     * for 5. A single name A with count 1 gives A followed by the count text for 1.
     */
    public void showMember(LinearLayout ll_member, TextView tv_member, List<String> receiverList, int receiverCount) {
        //最多显示前两个接收人，其余以“等”代替
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < receiverList.size(); i++) {
            // The loop stops at index 2, so a third name is never appended, and the etc marker is
            // added only when a third entry exists.
            if (i == 2) {
                strBuilder.append(TUIChatService.getAppContext().getString(R.string.etc)).append(" ");
                break;
            }
            if (i > 0) strBuilder.append("、");
            strBuilder.append(receiverList.get(i));

        }
        //接收人信息显示
        if (receiverCount == 0) {
            // A zero count hides the row even though the caller just made it visible. In that case
            // tv_member is left unchanged and the names built above are discarded.
            ll_member.setVisibility(View.GONE);
        } else {
            ll_member.setVisibility(View.VISIBLE);
            strBuilder.append(TUIChatService.getAppContext().getString(com.android.steadywork.R.string.blank_people_num, receiverCount));
            tv_member.setText(strBuilder.toString());
        }
    }
}
