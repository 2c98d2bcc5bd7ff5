/*
 * Renders a shared approval card in the chat list: a title, up to five key/value rows parsed from
 * the message's JSON content, and the send time as HH:mm. The views found in the constructor are
 * reused for every bind, so layoutVariableViews empties the content container before it adds new
 * rows. Clicks on the content frame go to the item click listener with the adapter position, and
 * long clicks are forwarded to the message container.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.DensityUtil;
import com.im.imsdk.bean.message.ApprovalContentBean;
import com.im.imsdk.gson.GsonUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareApprovalMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.List;

import u7.LogUtil;
import u7.ThemeUtil;

public class ShareApprovalMessageHolder extends MessageContentHolder {

    private final TextView tvTitle;
    private final LinearLayout llContent;
    private final TextView tvMsgTime;

    public ShareApprovalMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        llContent = itemView.findViewById(R.id.ll_content);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
    }

    @Override
    public int getVariableLayout() {
        // Resource id of the card layout; the constructor's findViewById lookups expect tv_title,
        // ll_content and tv_msg_time to exist in the item view.
        return R.layout.message_adapter_content_share_approval;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // Only a ShareApprovalMessageBean is bound; any other message type returns at once and
        // leaves the views as the previous bind left them.
        if (!(msg instanceof ShareApprovalMessageBean)) {
            return;
        }
        // Rows are created in code on each bind, so clearing first stops rows from an earlier bind
        // of this holder from piling up.
        llContent.removeAllViews();
        // Own messages use one fixed time color; for other senders the color follows the app's
        // dark or light theme.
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
        ShareApprovalMessageBean mShareApprovalMessageBean = (ShareApprovalMessageBean) msg;
        // A parse or binding failure is logged and swallowed, which keeps the title and any rows
        // added so far, and the click listeners below are still attached.
        try {
            tvTitle.setText(mShareApprovalMessageBean.getTitle());
            // The content string is parsed as a JSON array of key/value items; if parsing throws,
            // no rows are added.
            List<ApprovalContentBean.ApprovalDataBean> approvalContentBeanList = GsonUtil.jsonToList(mShareApprovalMessageBean.getContent(), ApprovalContentBean.ApprovalDataBean.class);
            if (!approvalContentBeanList.isEmpty()) {
                int i = 0;
                // 最多显示5条
                for (ApprovalContentBean.ApprovalDataBean approvalDataBean : approvalContentBeanList) {
                    // The counter is incremented before the check, so items 1 to 5 are shown and
                    // the loop stops on the sixth; a list of 8 items yields 5 rows.
                    i++;
                    if (i > 5) {
                        break;
                    }
                    TextView tvContent = new TextView(llContent.getContext());
                    tvContent.setMaxLines(2);
                    tvContent.setEllipsize(TextUtils.TruncateAt.END);
                    // For key Amount the text is "Amount: " followed by the value; the key span
                    // ends at key.length() - 1 = 7, so it covers "Amount:" but not the trailing
                    // space, and the value span starts right after that space.
                    String key = approvalDataBean.key + ": ";
                    String value = approvalDataBean.value;
                    ForegroundColorSpan keyColor = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_747683));
                    ForegroundColorSpan valueColor = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_2d2d2d));

                    SpannableString spannString = new SpannableString(key + value);
                    spannString.setSpan(keyColor, 0, key.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannString.setSpan(valueColor, key.length(), spannString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannString);
                    // Each row wraps its text and sits 8dp below the previous row; the 14sp text
                    // size is set in code, not taken from the layout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = DensityUtil.INSTANCE.dp2px(llContent.getContext(), 8);
                    tvContent.setLayoutParams(params);
                    tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    llContent.addView(tvContent);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        msgContentFrame.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
        // Returning true consumes every long click, so no ordinary click follows it; the
        // container's long click is triggered only when an item click listener is set.
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                msg_content_container.performLongClick();
            }
            return true;
        });
    }
}
