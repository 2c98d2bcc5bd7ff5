/*
 * Binds a chat card for a shared calendar, showing the sharer's avatar, a tagged title, the
 * calendar name, a line describing the granted permission and a view button. After the base holder
 * lays out, only messages of the share type are filled in. The button forwards taps to the item
 * click listener with this bind's position and message.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.steadywork.data.model.enums.CalendarPermissionType;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CalendarShareMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

public class CalendarShareMessageHolder extends MessageNotificationHolder {

    private final FastImageView ivAvatar;
    private final TextView tvTitle;
    private final TextView tv_calendar_title;
    private final TextView tvContent;
    private final TextView btnDetail;

    public CalendarShareMessageHolder(View itemView) {
        super(itemView);
        ivAvatar = itemView.findViewById(R.id.iv_avatar);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tv_calendar_title = itemView.findViewById(R.id.tv_calendar_title);
        tvContent = itemView.findViewById(R.id.tv_content);
        btnDetail = itemView.findViewById(R.id.btn_detail);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_calendar_share;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutViews(TUIMessageBean msg, final int position) {
        super.layoutViews(msg, position);
        if (!(msg instanceof CalendarShareMessageBean)) {
            return;
        }
        CalendarShareMessageBean shareMessageBean = (CalendarShareMessageBean)msg;
        ivAvatar.setImageHeaderUrl(shareMessageBean.getAvatar());
        setTitleWithTag(tvTitle, shareMessageBean.getTitle(), msg);
        // When the calendar tenant id is 0 and a new title is present, the name is that title plus
        // the localized calendar suffix; otherwise the stored calendar name is shown as is.
        if (shareMessageBean.getCalendarTenantId() == 0 && !TextUtils.isEmpty(shareMessageBean.getTitleNew())) {
            tv_calendar_title.setText(shareMessageBean.getTitleNew() + tv_calendar_title.getResources().getString(com.android.steadywork.R.string.name_calendar));
        } else {
            tv_calendar_title.setText(shareMessageBean.getCalendarName());
        }
        // Four permission types map to four fixed strings; any other value leaves tvContent
        // unchanged by this bind.
        if (shareMessageBean.getPermissionType() == CalendarPermissionType.ViewBasic.getType()) {
            tvContent.setText(com.android.steadywork.R.string.my_permission1);
        } else if (shareMessageBean.getPermissionType() == CalendarPermissionType.ViewDetails.getType()) {
            tvContent.setText(com.android.steadywork.R.string.my_permission2);
        } else if (shareMessageBean.getPermissionType() == CalendarPermissionType.Edit.getType()) {
            tvContent.setText(com.android.steadywork.R.string.my_permission3);
        } else if (shareMessageBean.getPermissionType() == CalendarPermissionType.Admin.getType()) {
            tvContent.setText(com.android.steadywork.R.string.my_permission4);
        }
        // The button label comes from resources on each bind, not from the message.
        btnDetail.setText(btnDetail.getContext().getString(com.android.steadywork.R.string.calendar_view));
        // Tap handling sits on the button only, not the whole card, and a null item click listener
        // makes taps no-ops.
        btnDetail.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
    }
}
