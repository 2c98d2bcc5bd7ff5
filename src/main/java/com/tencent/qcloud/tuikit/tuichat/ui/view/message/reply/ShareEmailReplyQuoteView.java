/*
 * Renders the quoted preview of a shared-email message inside a reply bubble. The constructor
 * looks up child views by id, relying on the superclass constructor having already inflated the
 * layout named by getLayoutResourceId. onDrawReplyQuote then fills those views from a
 * ShareEmailReplyQuoteBean. A revoked or deleted original hides the whole card and shows only a
 * status line. Otherwise the email title is shown and the time label is tinted by sender and night
 * mode.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareEmailMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareEmailReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import u7.ThemeUtil;

public class ShareEmailReplyQuoteView extends TUIReplyQuoteView {
    private final ConstraintLayout root;
    private final TextView tvMsgTime;
    private final LinearLayout mLlFiles;
    private final TextView tvTitle;
    private final TextView messageRevokedTv;

    public ShareEmailReplyQuoteView(Context context) {
        super(context);
        root = (ConstraintLayout) findViewById(R.id.cl_root);
        tvMsgTime = (TextView) findViewById(R.id.tv_msg_time);
        mLlFiles = (LinearLayout) findViewById(R.id.ll_files);
        tvTitle = (TextView) findViewById(R.id.tv_cloud);
        messageRevokedTv = (TextView) findViewById(R.id.tv_message_revoked);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_share_email;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean messageReplyQuoteBean) {
        // Any other bean type is ignored and the views keep their current state; this check also
        // guards the cast on the next line.
        if (!(messageReplyQuoteBean instanceof ShareEmailReplyQuoteBean)) {
            return;
        }
        ShareEmailReplyQuoteBean shareEmailReplyQuoteBean = (ShareEmailReplyQuoteBean) messageReplyQuoteBean;
        // Revoked is checked before deleted, so a message flagged as both shows the revoked text.
        // Each branch returns early, so no email field is read or filled.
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

        // The cast assumes this quote bean always wraps a ShareEmailMessageBean; any other message
        // bean here throws ClassCastException.
        ShareEmailMessageBean messageBean = (ShareEmailMessageBean) shareEmailReplyQuoteBean.getMessageBean();
        tvTitle.setText(messageBean.getTitle());

        // Own messages get one fixed colour whatever the mode, while other senders get white at
        // night and grey by day. All colours are resolved against the application context rather
        // than this view's context.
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
}
