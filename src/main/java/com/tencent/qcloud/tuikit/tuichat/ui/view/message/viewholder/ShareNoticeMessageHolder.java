/*
 * Binds a share-notice chat message into its bubble. layoutVariableViews checks that the message
 * is a ShareNoticeMessageBean, shows its title, colours and fills the HH:mm send time, then wires
 * taps on msgContentFrame to the shared item listener. The views are looked up once in the
 * constructor and reused on every bind, so each bind must overwrite all of them.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.DatetimeUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareNoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import u7.LogUtil;
import u7.ThemeUtil;

public class ShareNoticeMessageHolder extends MessageContentHolder {

    private final TextView tvTitle;
    private final TextView tvMsgTime;

    public ShareNoticeMessageHolder(View itemView) {
        super(itemView);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        tvTitle = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_share_notice;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // Any other message type leaves the views untouched, so a recycled holder keeps what its
        // previous bind wrote.
        if (!(msg instanceof ShareNoticeMessageBean)) {
            return;
        }
        ShareNoticeMessageBean bean = (ShareNoticeMessageBean) msg;
        // A failure while setting the title is only logged, and the time and listeners below are
        // still bound.
        try {
            tvTitle.setText(bean.getTitle());
        } catch (Exception e) {
            LogUtil.log(TAG, "layoutViews:" + e.getMessage());
        }

        // Own messages always use one fixed colour; other messages use white in dark theme and
        // grey otherwise.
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

        // A long press is handed to msg_content_container so its own long-press handling runs.
        // Returning true consumes the event even when no listener is set.
        msgContentFrame.setOnLongClickListener(v -> {
                    if (onItemClickListener != null) {
                        msg_content_container.performLongClick();
                    }
                    return true;
                }
        );
    }
}
