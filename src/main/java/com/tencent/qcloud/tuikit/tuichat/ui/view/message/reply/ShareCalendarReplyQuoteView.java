/*
 * Renders a quoted shared calendar event as a title-only card. Revoked or deleted messages hide
 * the card and show a notice string instead. The time label is hidden, yet it still gets a colour
 * chosen by sender and theme.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCalendarMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareCalendarReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import u7.ThemeUtil;

/**
 * 分享日程
 */
public class ShareCalendarReplyQuoteView extends TUIReplyQuoteView {
    private final ConstraintLayout root;
    private final TextView tvTitle;

    private final TextView tvMsgTime;
    private final TextView messageRevokedTv;

    public ShareCalendarReplyQuoteView(Context context) {
        super(context);
        root = findViewById(R.id.cl_root);
        tvTitle = findViewById(R.id.tv_title);
        tvMsgTime = findViewById(R.id.tv_msg_time);
        messageRevokedTv = findViewById(R.id.tv_message_revoked);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_share_calendar;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean data) {
        // Other bean types are ignored.
        if (!(data instanceof ShareCalendarReplyQuoteBean)) {
            return;
        }
        // Revoke is checked before delete, so the revoked notice wins when both hold.
        if (data.getMessageBean().isRevoke()) {
            root.setVisibility(View.GONE);
            messageRevokedTv.setVisibility(View.VISIBLE);
            messageRevokedTv.setText(com.android.steadywork.R.string.message_revoked);
            return;
        }
        if (data.getMessageBean().isDelete()) {
            root.setVisibility(View.GONE);
            messageRevokedTv.setVisibility(View.VISIBLE);
            messageRevokedTv.setText(com.android.steadywork.R.string.message_delete);
            return;
        }
        // Padding is cleared and the time label hidden for the quoted form.
        root.setPadding(0, 0, 0, 0);
        tvMsgTime.setVisibility(View.GONE);

        // Throws if the message bean is not a calendar share.
        ShareCalendarMessageBean messageBean = (ShareCalendarMessageBean) data.getMessageBean();

        // Own messages use one colour; others get white in dark mode and grey otherwise. The
        // colour is applied even though the label was hidden above.
        if (messageBean.isSelf()) {
            tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_8ea6b8));
        } else {
            if (ThemeUtil.isDarkMode(App.instance)) {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.color_FFFFFF));
            } else {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_b5b5b5));
            }
        }

        tvTitle.setText(messageBean.getTitle());
    }
}
