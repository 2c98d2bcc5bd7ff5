/*
 * Renders a quoted approval share as a card with a title and up to three coloured "key: value"
 * rows parsed from the message's JSON content. Revoked or deleted messages hide the card and show
 * a notice instead. Parsing or rendering errors are logged, and the rows added before the failure
 * stay.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.steadywork.app.util.DensityUtil;
import com.im.imsdk.bean.message.ApprovalContentBean;
import com.im.imsdk.gson.GsonUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareApprovalMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareApprovalReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import java.util.List;

import u7.LogUtil;

/**
 * 分享审批组件
 */
public class ShareApprovalReplyQuoteView extends TUIReplyQuoteView {
    private final ConstraintLayout root;
    private final TextView tvTitle;

    private final LinearLayout llContent;

    private final TextView tvMsgTime;

    private final TextView messageRevokedTv;

    public ShareApprovalReplyQuoteView(Context context) {
        super(context);
        root = findViewById(R.id.cl_root);
        tvTitle = findViewById(R.id.tv_title);
        llContent = findViewById(R.id.ll_content);
        tvMsgTime = findViewById(R.id.tv_msg_time);
        messageRevokedTv = findViewById(R.id.tv_message_revoked);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_share_approval;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean data) {
        // Other bean types are ignored.
        if (!(data instanceof ShareApprovalReplyQuoteBean)) {
            return;
        }
        // Revoke is checked first, so a revoked message shows the revoked notice even if it is
        // also deleted.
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

        // This cast is outside the try, so a message bean of another type throws to the caller.
        ShareApprovalMessageBean messageBean = (ShareApprovalMessageBean) data.getMessageBean();
        try {
            tvTitle.setText(messageBean.getTitle());
            List<ApprovalContentBean.ApprovalDataBean> list = GsonUtil.jsonToList(messageBean.getContent(), ApprovalContentBean.ApprovalDataBean.class);
            // index counts added rows; with five entries, rows 0 to 2 are added and the fourth
            // pass returns.
            if (!list.isEmpty()) {
                int index = 0;
                for (ApprovalContentBean.ApprovalDataBean data2 : list) {
                    if (index == 3) {
                        return;
                    }
                    TextView textView = new TextView(llContent.getContext());
                    textView.setMaxLines(2);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    // 获取key-value
                    String key = data2.key + ": ";
                    // The key takes one colour and the value another, both read from the row's
                    // context.
                    ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_747683));
                    ForegroundColorSpan valueColorSpan = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_2d2d2d));
                    SpannableString span = new SpannableString(key + data2.value);
                    // The key span ends at length - 1, leaving the trailing space uncoloured: for
                    // "Amount: " (length 8) it covers "Amount:", and the value span starts at 8.
                    span.setSpan(keyColorSpan, 0, key.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(valueColorSpan, key.length(), span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(span);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 设置item上下间距
                    params.topMargin = DensityUtil.INSTANCE.dp2px(llContent.getContext(), 8);
                    textView.setLayoutParams(params);
                    // Rows use a fixed 14sp text size.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    llContent.addView(textView);
                    index++;
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged; rows added before the failure stay in the
            // list.
            LogUtil.log("ShareApprovalReplyQuoteView", e.getMessage());
        }
    }
}
