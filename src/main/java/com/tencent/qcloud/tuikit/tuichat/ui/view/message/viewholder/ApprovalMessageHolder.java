/*
 * Binds three approval notices into one card layout, choosing by the message's runtime type: a
 * request to approve, a copy, and a rejection. Each type parses its JSON content into an
 * ApprovalContentBean and lists up to five key/value rows in llContent. Only the request type
 * reads the shared MessageCenter maps. approveNodeMap tells whether this node was already handled,
 * and approveOverMap whether the whole record is over; together with the parsed flags they pick
 * the state of the alert, detail and button areas. Each clickable area forwards the tapped view,
 * position and message to onItemClickListener.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.DensityUtil;
import com.im.imsdk.bean.message.ApprovalContentBean;
import com.im.imsdk.bean.message.ApprovalContentBean.ApprovalDataBean;
import com.im.imsdk.gson.GsonUtil;
import com.im.imsdk.message.ApproveNodeMapValueBean;
import com.im.imsdk.message.MessageCenter;
import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalCopyMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalRejectMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import u7.LogUtil;

public class ApprovalMessageHolder extends MessageNotificationHolder {
    private final TextView tvTitle, tvAlert;
    private final LinearLayout llContent;
    private final ShadowLayout shadowLayout;
    private final ConstraintLayout clDetail, clHandle1, clHandle2;
    private final TextView btn_confirm, btn_cancel, btn_handle;
    /**
     * Built once in the constructor from the holder's context and reused for every row the request
     * branch builds; the copy and reject branches make new spans per row.
     */
    private final ForegroundColorSpan keyColorSpan, valueColorSpan;

    public ApprovalMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvAlert = itemView.findViewById(R.id.tv_alert);
        llContent = itemView.findViewById(R.id.ll_content);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
        clDetail = itemView.findViewById(R.id.cl_detail);
        clHandle1 = itemView.findViewById(R.id.cl_handle_1);
        clHandle2 = itemView.findViewById(R.id.cl_handle_2);
        btn_confirm = itemView.findViewById(R.id.btn_approval_confirm);
        btn_cancel = itemView.findViewById(R.id.btn_approval_cancel);
        btn_handle = itemView.findViewById(R.id.btn_approval_handle);
        keyColorSpan = new ForegroundColorSpan(itemView.getContext().getColor(R.color.color_747683));
        valueColorSpan = new ForegroundColorSpan(itemView.getContext().getColor(R.color.color_2d2d2d));
    }

    /**
     * Among the entries stored under key, picks the one with the smallest messageId that is not
     * below the given messageId, that is, the first node record at or after this message. Example:
     * messageId 100 with entries 90, 120 and 105 returns the 105 entry; with only 90 it returns
     * null. A key absent from the map also gives null.
     */
    private ApproveNodeMapValueBean findApproveNodeMapValueBean(long messageId, String key) {
        ApproveNodeMapValueBean result = null;
        if (!MessageCenter.approveNodeMap.containsKey(key)) {
            return null;
        }
        for (ApproveNodeMapValueBean bean : MessageCenter.approveNodeMap.get(key)) {
            // Ties keep the entry met first, because a later equal messageId fails the strict
            // less-than test.
            if (bean.messageId >= messageId && (null == result || bean.messageId < result.messageId)) {
                result = bean;
            }
        }
        return result;
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_approval;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void layoutViews(final TUIMessageBean msg, final int position) {
        // The parent binds the common parts first. llContent is then cleared because rows are
        // appended with addView, and a recycled holder would otherwise keep the previous message's
        // rows.
        super.layoutViews(msg, position);
        llContent.removeAllViews();
        // The id must parse as a long. This runs before any try block, so a non-numeric id throws
        // out of layoutViews.
        long messageId = Long.parseLong(msg.getId());
        if (msg instanceof ApprovalMessageBean) {
            ApprovalMessageBean bean = (ApprovalMessageBean) msg;
            // Hidden up front; only the approveOverMap branch below shows it again. The alert and
            // action areas are hidden too, so content that fails to bind shows none of an
            // earlier message's.
            clDetail.setVisibility(View.GONE);
            tvAlert.setVisibility(View.GONE);
            clHandle1.setVisibility(View.GONE);
            clHandle2.setVisibility(View.GONE);
            // Any exception while parsing or binding stops the rest of this branch. Views touched
            // so far keep their new state.
            try {
                setTitleWithTag(tvTitle, bean.getTitle(), msg);
                // A null result from the parser skips all rows and state handling, leaving only
                // the title set and the areas hidden above.
                ApprovalContentBean approvalContentBean = GsonUtil.jsonToBean(bean.getContent(), ApprovalContentBean.class);
                if (approvalContentBean != null) {
                    int i = 0;
                    // A null datas list throws here and lands in the catch below, after the title
                    // is already set.
                    for (ApprovalDataBean approvalData : approvalContentBean.datas) {
                        i++;
                        // i is incremented before the check, so rows 1 to 5 are added and the
                        // sixth entry ends the loop.
                        if (i > 5) {
                            break;
                        }
                        // Key and value are joined with a colon and two spaces. The key span
                        // covers the key, the colon and both spaces, and the value span covers the
                        // rest. Example: key "Type" and value "Leave" give "Type:  Leave", with
                        // key span 0–7 and value span 7–12.
                        SpannableString ss1 = new SpannableString(approvalData.key + ":  " + approvalData.value);
                        ss1.setSpan(keyColorSpan, 0, (approvalData.key + ":  ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss1.setSpan(valueColorSpan, (approvalData.key + ":  ").length(), (approvalData.key + ":  " + approvalData.value).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView textView = new TextView(llContent.getContext());
                        textView.setMaxLines(2);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        // 布局参数
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        // Puts 8 dp above each row, converted to pixels for this context.
                        layoutParams.topMargin = DensityUtil.INSTANCE.dp2px(llContent.getContext(), 8);
                        textView.setLayoutParams(layoutParams);
                        textView.setText(ss1);
                        llContent.addView(textView);
                    }
                    //查找是否已经有节点数据
                    ApproveNodeMapValueBean nodeMapValueBean = findApproveNodeMapValueBean(messageId, bean.recordId + "_" + bean.getNodeId());
                    if (null != nodeMapValueBean) {
                        clDetail.setVisibility(View.GONE);
                        tvAlert.setVisibility(View.GONE);
                        clHandle1.setVisibility(View.VISIBLE);
                        clHandle2.setVisibility(View.GONE);
                        // A handled node's label opens nothing.
                        btn_handle.setOnClickListener(null);
                        // taged picks the label: 1 agreed, 2 rejected, 3 signature added, 4
                        // forwarded, all in the same #C0C6D2 colour. Any other value leaves
                        // btn_handle's text and colour as they were last set.
                        switch (nodeMapValueBean.taged) {
                            case 1:
                                // Case 1 resolves the string through App.instance, while the other
                                // cases pass the resource id to setText; both show a string
                                // resource.
                                btn_handle.setText(App.instance.getString(com.android.steadywork.R.string.agreed));
                                btn_handle.setTextColor(Color.parseColor("#C0C6D2"));
                                break;
                            case 2:
                                btn_handle.setText(com.android.steadywork.R.string.rejected2);
                                btn_handle.setTextColor(Color.parseColor("#C0C6D2"));
                                break;
                            case 3:
                                btn_handle.setText(com.android.steadywork.R.string.added_signature);
                                btn_handle.setTextColor(Color.parseColor("#C0C6D2"));
                                break;
                            case 4:
                                btn_handle.setText(com.android.steadywork.R.string.forwarded_for_approval);
                                btn_handle.setTextColor(Color.parseColor("#C0C6D2"));
                                break;
                        }
                    } else {
                        // Reached only when no node entry matches; the record-level state in
                        // approveOverMap then takes precedence over the content flags.
                        if (MessageCenter.approveOverMap.containsKey(bean.recordId)) {
                            clDetail.setVisibility(View.GONE);
                            tvAlert.setVisibility(View.GONE);
                            clHandle2.setVisibility(View.GONE);
                            // A stored value of 1 shows the revoked label with no click action.
                            // Any other stored value shows clDetail instead of the buttons.
                            if (MessageCenter.approveOverMap.get(bean.recordId) == 1) {
                                clHandle1.setVisibility(View.VISIBLE);
                                btn_handle.setOnClickListener(null);
                                btn_handle.setText(com.android.steadywork.R.string.revoked);
                                btn_handle.setTextColor(Color.parseColor("#C0C6D2"));
                            }else{
                                clHandle1.setVisibility(View.GONE);
                                clDetail.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //处理提示语来展示
                            boolean isShowAlert = false;
                            //看下是否需要展示头部提示
                            if (approvalContentBean.examineChecked) {
                                // examineChecked is tested first, so content with both
                                // examineChecked and isSigning shows the opinion alert, never the
                                // signature one.
                                isShowAlert = true;
                                tvAlert.setVisibility(View.VISIBLE);
                                tvAlert.setText(com.android.steadywork.R.string.approve_message_opinion);
                                clHandle1.setVisibility(View.VISIBLE);
                                clHandle2.setVisibility(View.GONE);
                                btn_handle.setTextColor(Color.parseColor("#327edc"));
                                btn_handle.setText(R.string.go_to_handle);
                                // Go-to-handle forwards the tap the same way the card does; the
                                // listener receives btn_handle as v.
                                btn_handle.setOnClickListener(v -> {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onMessageClick(v, position, msg);
                                    }
                                });
                            } else if (approvalContentBean.isSigning && null != getMyUserInfo() && (!getMyUserInfo().isContinueUseESignature() || TextUtils.isEmpty(getMyUserInfo().getESignatureUrl()))) {
                                // The signature alert needs isSigning, a non-null getMyUserInfo(),
                                // and either continue-use e-signature turned off or an empty
                                // signature URL. A user with it on and a URL set, or a null user
                                // info, falls through to the confirm/cancel buttons.
                                isShowAlert = true;
                                tvAlert.setVisibility(View.VISIBLE);
                                tvAlert.setText(com.android.steadywork.R.string.approve_message_signature);
                                clHandle1.setVisibility(View.VISIBLE);
                                clHandle2.setVisibility(View.GONE);
                                btn_handle.setTextColor(Color.parseColor("#327edc"));
                                btn_handle.setText(R.string.go_to_handle);
                                btn_handle.setOnClickListener(v -> {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onMessageClick(v, position, msg);
                                    }
                                });
                            }
                            // A request with no node entry, no approveOverMap entry and no alert
                            // ends here with the two-button area.
                            if (!isShowAlert) {
                                tvAlert.setVisibility(View.GONE);
                                clHandle1.setVisibility(View.GONE);
                                clHandle2.setVisibility(View.VISIBLE);
                                // Confirm and cancel reach the same onMessageClick with the same
                                // position and msg; only the passed view (btn_confirm or
                                // btn_cancel) tells them apart.
                                btn_confirm.setOnClickListener(v -> {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onMessageClick(v, position, msg);
                                    }
                                });
                                btn_cancel.setOnClickListener(v -> {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onMessageClick(v, position, msg);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Logs the exception message under the TAG inherited from the superclass. Rows
                // added before the failure stay in llContent.
                LogUtil.e(TAG, e.getMessage());
            }
        } else if (msg instanceof ApprovalCopyMessageBean) {
            ApprovalCopyMessageBean bean = (ApprovalCopyMessageBean) msg;
            // Copy notices flagged not to show return here. llContent has already been cleared,
            // but no view state or shadowLayout listener is set, so those keep what an earlier
            // binding left.
            if (!bean.isShowMessage()) {
                return;
            }
            try {
                // Copies have no actions: the alert and both button areas are hidden and clDetail
                // is shown.
                tvAlert.setVisibility(View.GONE);
                clHandle1.setVisibility(View.GONE);
                clHandle2.setVisibility(View.GONE);
                clDetail.setVisibility(View.VISIBLE);
                setTitleWithTag(tvTitle, bean.getTitle(), msg);
                ApprovalContentBean approvalContentBean = GsonUtil.jsonToBean(bean.getContent(), ApprovalContentBean.class);
                if (approvalContentBean != null) {
                    int i = 0;
                    for (ApprovalDataBean approvalData : approvalContentBean.datas) {
                        i++;
                        if (i > 5) {
                            break;
                        }
                        TextView textView = new TextView(llContent.getContext());
                        textView.setMaxLines(2);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        // Only one space follows the colon here, and the key span stops one
                        // character short, so it covers the key and colon but not the space.
                        // Example: key "Type" gives prefix "Type: " of length 6, with key span 0–5
                        // and value span from 6 to the end.
                        String keyPrefix = approvalData.key + ": ";
                        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_747683));
                        ForegroundColorSpan valueColorSpan = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_2d2d2d));
                        SpannableString ss = new SpannableString(keyPrefix + approvalData.value);
                        ss.setSpan(keyColorSpan, 0, keyPrefix.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(valueColorSpan, keyPrefix.length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textView.setText(ss);
                        // Uses WRAP_CONTENT width here, unlike the MATCH_PARENT rows of the
                        // request branch.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = DensityUtil.INSTANCE.dp2px(llContent.getContext(), 8);
                        textView.setLayoutParams(layoutParams);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        llContent.addView(textView);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } else if (msg instanceof ApprovalRejectMessageBean) {
            ApprovalRejectMessageBean bean = (ApprovalRejectMessageBean) msg;
            // Same early return as the copy branch: llContent is already empty, and the remaining
            // views and the card listener are left untouched.
            if (!bean.isShowMessage()) {
                return;
            }
            try {
                tvAlert.setVisibility(View.GONE);
                clHandle1.setVisibility(View.GONE);
                clHandle2.setVisibility(View.GONE);
                // Rejections bind exactly like copies: no actions, detail shown, and up to five
                // rows with the single-space prefix.
                clDetail.setVisibility(View.VISIBLE);
                setTitleWithTag(tvTitle, bean.getTitle(), msg);
                ApprovalContentBean approvalContentBean = GsonUtil.jsonToBean(bean.getContent(), ApprovalContentBean.class);
                if (approvalContentBean != null) {
                    int i = 0;
                    for (ApprovalDataBean approvalData : approvalContentBean.datas) {
                        i++;
                        if (i > 5) {
                            break;
                        }
                        TextView textView = new TextView(llContent.getContext());
                        textView.setMaxLines(2);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        String keyPrefix = approvalData.key + ": ";
                        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_747683));
                        ForegroundColorSpan valueColorSpan = new ForegroundColorSpan(llContent.getContext().getColor(R.color.color_2d2d2d));
                        SpannableString ss = new SpannableString(keyPrefix + approvalData.value);
                        ss.setSpan(keyColorSpan, 0, keyPrefix.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(valueColorSpan, keyPrefix.length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textView.setText(ss);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = DensityUtil.INSTANCE.dp2px(llContent.getContext(), 8);
                        textView.setLayoutParams(layoutParams);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        llContent.addView(textView);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        // Set for all three types once their branch finishes or fails. The hidden copy and reject
        // cases returned before reaching it, and a message of any other type still gets it, with
        // an empty llContent.
        shadowLayout.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
    }

}
