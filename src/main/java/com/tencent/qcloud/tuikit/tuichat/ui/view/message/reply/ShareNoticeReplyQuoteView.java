/*
 * Renders the quoted preview of a shared-notice message, which shows only the notice title.
 * onDrawReplyQuote ignores other bean types and replaces the card with a revoked or deleted status
 * line when needed. Otherwise it clears the root padding and writes the title.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareNoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareNoticeReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import u7.LogUtil;

public class ShareNoticeReplyQuoteView extends TUIReplyQuoteView {
    private final ConstraintLayout root;
    private final TextView tvTitle;
    private final TextView messageRevokedTv;

    public ShareNoticeReplyQuoteView(Context context) {
        super(context);

        root = (ConstraintLayout) findViewById(R.id.cl_root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        messageRevokedTv = (TextView) findViewById(R.id.tv_message_revoked);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_share_notice;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean messageReplyQuoteBean) {
        if (!(messageReplyQuoteBean instanceof ShareNoticeReplyQuoteBean)) {
            return;
        }
        ShareNoticeReplyQuoteBean shareNoticeReplyQuoteBean = (ShareNoticeReplyQuoteBean) messageReplyQuoteBean;
        // Revoked is checked first, so a message that is both revoked and deleted shows the
        // revoked text. Both branches return before the notice bean is cast or read.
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

        // The cast assumes the quote bean wraps a ShareNoticeMessageBean. A mismatch throws here,
        // outside the try block below, so it is not caught by it.
        ShareNoticeMessageBean messageBean = (ShareNoticeMessageBean) shareNoticeReplyQuoteBean.getMessageBean();

        // A failure while reading or setting the title is logged under a fixed tag instead of
        // being thrown to the caller.
        try {
            tvTitle.setText(messageBean.getTitle());
        } catch (Exception e) {
            LogUtil.log("ShareNoticeReplyQuoteView", "layoutViews:" + e.getMessage());
        }
    }
}
