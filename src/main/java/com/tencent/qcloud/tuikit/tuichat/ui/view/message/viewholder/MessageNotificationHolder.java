package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.util.DensityUtil;
import com.android.steadywork.app.util.TenantUtil;
import com.android.steadywork.data.model.bean.UserInfo;
import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * A notice of a company app (approval, schedule, cloud drive …): its card (getVariableLayout) in
 * msgContentFrame, without the sender's name; layoutViews of the kind fills it.
 */
public abstract class MessageNotificationHolder extends MessageBaseHolder {
    private TUIMessageBean message;

    public MessageNotificationHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.user_name_tv).setVisibility(View.GONE);
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), itemView.findViewById(R.id.msg_content_fl), true);
    }

    public abstract int getVariableLayout();

    @Override
    public void layoutViews(TUIMessageBean msg, int position) {
        super.layoutViews(msg, position);
        message = msg;
        itemView.findViewById(R.id.msg_pinned).setVisibility(msg.isPinned() ? View.VISIBLE : View.GONE);
    }

    /** The signed-in user where the bound notice came to. */
    protected UserInfo getMyUserInfo() {
        return AppKt.getAppViewModel().getMyUserInfo(message.getReceiver());
    }

    /**
     * Shows title on view; in a chat of tenant 0 with more than one company it is tagged with the
     * receiver's company name, in the company's colour at 12sp.
     */
    protected void setTitleWithTag(TextView view, String title, TUIMessageBean msg) {
        SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
        if (presenter.getChatInfo().getMyTenantId() == 0 && AppKt.getAppViewModel().getEnterpriseCount() > 1) {
            int tenantId = TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver());
            int start = text.length();
            text.append(" ").append(TenantUtil.INSTANCE.getTenantNameById(tenantId, true, true));
            text.setSpan(new ForegroundColorSpan(Color.parseColor(TenantUtil.INSTANCE.getColorByTenantId(tenantId))), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(DensityUtil.INSTANCE.sp2px(mContext, 12f), false), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }
}
