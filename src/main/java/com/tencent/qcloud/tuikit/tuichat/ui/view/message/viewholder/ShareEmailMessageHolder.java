/*
 * Binds a shared email card with the subject, a sender line, a body preview for permitted viewers,
 * and the message time. The current user's profile for the message's tenant is read from the app
 * view model and matched against the mail's receiver, CC and sender addresses, each suffixed with
 * the mail's tenant id; otherwise the chat's tenant id is compared with the mail's. Only a match
 * shows the body and switches the sender line to the bare sender name.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.data.model.bean.contact.ContactUserBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareEmailMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import u7.LogUtil;
import u7.ThemeUtil;

public class ShareEmailMessageHolder extends MessageContentHolder {

    private final TextView tvMsgTime;

    private final TextView tvTitle;
    private final TextView tvUser;
    private final TextView tvContent;

    public ShareEmailMessageHolder(View itemView) {
        super(itemView);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvUser = itemView.findViewById(R.id.tv_user);
        tvContent = itemView.findViewById(R.id.tv_content);
    }


    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_share_email;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        if (!(msg instanceof ShareEmailMessageBean)) {
            return;
        }

        ShareEmailMessageBean mShareEmailMessageBean = (ShareEmailMessageBean) msg;
        try {
            tvTitle.setText(mShareEmailMessageBean.getTitle());
            // Default state before the permission check: the sender line shows the email_from text
            // built from senderName@tenantName.
            tvUser.setVisibility(View.VISIBLE);
            tvUser.setText(tvContent.getContext().getString(com.android.steadywork.R.string.email_from, mShareEmailMessageBean.getSenderName() + "@" + mShareEmailMessageBean.getTenantName()));

            // The body is hidden by default and shown only inside the permission branch when there
            // is text to show.
            tvContent.setVisibility(View.GONE);
            ContactUserBean mineUserInfo = AppKt.getAppViewModel().getMyUserInfo(msg.getMyTenantId());
            // 只有收件人、抄送人、发件人或同租户成员才显示邮件内容
            if (mineUserInfo != null && (mShareEmailMessageBean.getEmailReceiverAddress().contains(mineUserInfo.getEmail() + "_" + mShareEmailMessageBean.getTenantId())
                    || mShareEmailMessageBean.getEmailCCAddress().contains(mineUserInfo.getEmail() + "_" + mShareEmailMessageBean.getTenantId())
                    || (mShareEmailMessageBean.getEmailSender() + "_" + mShareEmailMessageBean.getTenantId()).equals(mineUserInfo.getEmail() + "_" + mShareEmailMessageBean.getTenantId())
                    || presenter.getChatInfo().getMyTenantId() == mShareEmailMessageBean.getTenantId())) {
                // Inside the permitted branch the preview appears only when showContent() returns
                // non-empty text.
                if (TextUtils.isEmpty(mShareEmailMessageBean.showContent())) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText(mShareEmailMessageBean.showContent());
                }
                // The sender line is replaced by the bare sender name, or hidden when that name is
                // empty.
                if (TextUtils.isEmpty(mShareEmailMessageBean.getSenderName())) {
                    tvUser.setVisibility(View.GONE);
                } else {
                    tvUser.setVisibility(View.VISIBLE);
                    tvUser.setText(mShareEmailMessageBean.getSenderName());
                }
            }

        } catch (Exception e) {
            // A failure is logged, and the time and listeners below are still applied.
            LogUtil.e(TAG, "layoutViews:" + e.getMessage());
        }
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
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                msg_content_container.performLongClick();
            }
            return true;
        });
    }
}
