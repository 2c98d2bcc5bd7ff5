/*
 * Binds an approval reminder card. The pending count goes to tv_approve_num, the JSON content is
 * read as a list of strings, and up to five of them are listed in llContent as numbered rows. When
 * the list has entries, the heading is filled from a format string with the same count. Parse or
 * binding failures are caught and logged, and a tap on the card is forwarded to the item click
 * listener.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.steadywork.app.util.DensityUtil;
import com.im.imsdk.gson.GsonUtil;
import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalReminderMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.List;

import u7.LogUtil;

public class ApprovalReminderMessageHolder extends MessageNotificationHolder {
    private final TextView tvTitle, tv_approve_num, tv_approve_list_title;
    private final LinearLayout llContent;
    private final ShadowLayout shadowLayout;
    /**
     * Both spans use the same colour and are reused on every row built below.
     */
    private final ForegroundColorSpan keyColor, valueColor;

    public ApprovalReminderMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        llContent = itemView.findViewById(R.id.ll_content);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
        tv_approve_num = itemView.findViewById(R.id.tv_approve_num);
        tv_approve_list_title = itemView.findViewById(R.id.tv_approve_list_title);
        keyColor = new ForegroundColorSpan(itemView.getContext().getColor(R.color.color_2d2d2d));
        valueColor = new ForegroundColorSpan(itemView.getContext().getColor(R.color.color_2d2d2d));
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_approval_reminder;
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void layoutViews(final TUIMessageBean msg, final int position) {
        super.layoutViews(msg, position);
        // Rows are appended with addView, so a recycled holder is cleared first; this also runs
        // for messages of other types.
        llContent.removeAllViews();
        if (msg instanceof ApprovalReminderMessageBean) {
            ApprovalReminderMessageBean bean = (ApprovalReminderMessageBean) msg;
            try {
                setTitleWithTag(tvTitle, bean.getTitle(), msg);
                // Concatenating with "" turns the count into text, since an int passed to setText
                // would be read as a resource id.
                tv_approve_num.setText("" + bean.getApproveNum());
                List<String> approvals = GsonUtil.jsonToList(bean.getContent(), String.class);

                // A null list from jsonToList throws here and is caught below. An empty list
                // leaves the heading text from an earlier binding.
                if (!approvals.isEmpty()) {
                    tv_approve_list_title.setText(String.format(tv_approve_list_title.getContext().getString(com.android.steadywork.R.string.have_x_approval_to_handle), bean.getApproveNum()));
                    int i = 0;
                    for (String item : approvals) {
                        // The pre-increment makes i the row number: entries 1 to 5 are shown and
                        // the sixth ends the loop.
                        if (++i > 5) break; // Limit to 5 items
                        TextView itemView = new TextView(llContent.getContext());
                        // Example: i = 3 gives "3. ", with key span 0–2 over "3." and value span
                        // from 3 to the end, leaving the space uncovered.
                        String numberPrefix = i+". ";
                        SpannableString ss = new SpannableString(numberPrefix + item);
                        ss.setSpan(keyColor, 0, numberPrefix.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(valueColor, numberPrefix.length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        itemView.setText(ss);
                        // Add layout parameters
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = DensityUtil.INSTANCE.dp2px(llContent.getContext(), 4);

                        // Set additional properties
                        itemView.setLayoutParams(layoutParams);
                        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // Adjust text size

                        // Add to layout
                        llContent.addView(itemView);
                    }

                }
            } catch (Exception e) {
                // The log line carries isShowMessage rather than the exception. Rows and heading
                // set before the failure stay.
                LogUtil.e("审批", "内容不是一个json  isShowMessage:" + bean.isShowMessage());
            }
            // Only reminder messages get this listener; other types keep the shadowLayout listener
            // from an earlier binding.
            shadowLayout.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageClick(v, position, msg);
                }
            });
        }
    }
}
