/*
 * Binds a chat notification card for a calendar permission change. The card shows the schedule
 * application icon and a title followed by a highlighted view label. When the condition below
 * holds, it also shows the receiver's tenant name in that tenant's colour. The base holder's
 * layoutViews runs first, then this holder fills its views and routes taps on the card to the
 * shared item click listener.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.util.DensityUtil;
import com.android.steadywork.app.util.TenantUtil;
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean;
import com.android.steadywork.data.model.enums.ApplicationType;
import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CalendarPermissionChangeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

public class CalendarPermissionChangeMessageHolder extends MessageNotificationHolder {

    /**
     * One span instance is created per holder and attached to each newly built title; it colours
     * everything after the message title.
     */
    private final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#327edc"));
    private final FastImageView applicationIcon;
    private final ShadowLayout shadowLayout;

    private final TextView tvTitle;

    public CalendarPermissionChangeMessageHolder(View itemView) {
        super(itemView);
        applicationIcon = itemView.findViewById(R.id.application_icon);
        tvTitle = itemView.findViewById(R.id.tv_title);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_calendar_permission_change;
    }

    @Override
    public void layoutViews(TUIMessageBean msg, final int position) {
        super.layoutViews(msg, position);
        if (!(msg instanceof CalendarPermissionChangeMessageBean)) {
            return;
        }
        CalendarPermissionChangeMessageBean calendarPermissionChangeMessageBean = (CalendarPermissionChangeMessageBean)msg;
        // The icon is always the schedule application's icon, whatever the message content.
        applicationIcon.setImageName(EnterpriseAppBean.getIcon(ApplicationType.Schedule.getType()));

        SpannableStringBuilder sb = new SpannableStringBuilder(calendarPermissionChangeMessageBean.getTitle() + " " +
                tvTitle.getContext().getString(com.android.steadywork.R.string.calendar_view));
        // The coloured range starts right after the title, so it covers the separating space and
        // the view label; for a title of length 5 the span runs from index 5 to the end of the
        // text.
        sb.setSpan(foregroundColorSpan, calendarPermissionChangeMessageBean.getTitle().length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Append the receiver's tenant name when the user belongs to several enterprises
        if (presenter.getChatInfo().getMyTenantId() == 0 && AppKt.getAppViewModel().getEnterpriseCount() > 1) {
            // The tenant is looked up from the message receiver's IM user id, and the same lookup
            // feeds the colour on the next line.
            String tenantName = " " + TenantUtil.INSTANCE.getTenantNameById(TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver()),
                    true, true);
            int color = Color.parseColor(TenantUtil.INSTANCE.getColorByTenantId(TenantImUserIdMapping.getTenantIdByImUserId(msg.getReceiver())));
            // Start is read before appending, so the tenant colour and size cover only the leading
            // space plus the tenant name; if the text was 12 characters long, both spans run from
            // 12 to the new length.
            int startIndex = sb.length();
            sb.append(tenantName);
            ForegroundColorSpan spanTenant = new ForegroundColorSpan(color);
            // 12sp is converted to pixels, and the false flag makes the span treat that size as
            // pixels rather than dip.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.INSTANCE.sp2px(mContext, 12f), false);
            int endIndex = sb.length();
            sb.setSpan(spanTenant, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvTitle.setText(sb);
        // Only the shadow container is clickable. The listener is replaced on each bind so it
        // reports the current position and message, and taps do nothing while no item click
        // listener is set.
        shadowLayout.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
    }
}
