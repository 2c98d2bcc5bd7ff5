/*
 * Binds a shared calendar card from a ShareCalendarMessageBean: the event title, a fixed subscribe
 * label, and the message time as HH:mm, colored by sender and theme. Clicks on the content frame
 * are passed to the item click listener with the adapter position, and long clicks are forwarded
 * to the message container.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.DatetimeUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCalendarMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import u7.ThemeUtil;

public class ShareCalendarMessageHolder extends MessageContentHolder {

    private final TextView tvTitle;
    private final TextView tvMsgTime;
    private final TextView tvSubscription;

    public ShareCalendarMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        tvSubscription = itemView.findViewById(R.id.tv_subscription);
    }


    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_share_calendar;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // Other message types return early without touching any view.
        if (!(msg instanceof ShareCalendarMessageBean)) {
            return;
        }

        ShareCalendarMessageBean mShareCalendarMessageBean = (ShareCalendarMessageBean) msg;

        // Own messages get a fixed time color; for others the color depends on whether the app is
        // in dark theme.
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
        // The subscribe label is a fixed string resource and is the same for every calendar
        // message.
        tvSubscription.setText(R.string.to_subscribe);
        tvTitle.setText(mShareCalendarMessageBean.getTitle());

        msgContentFrame.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
        // Returning true consumes the long click so no ordinary click follows; it reaches the
        // message container only when a listener is set.
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                msg_content_container.performLongClick();
            }
            return true;
        });
    }
}
