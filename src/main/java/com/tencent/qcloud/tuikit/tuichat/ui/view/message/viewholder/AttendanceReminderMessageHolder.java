/*
 * Binds an attendance reminder into a simple card. The title goes through setTitleWithTag, the
 * content is shown as plain text, and a tap on the shadow card is forwarded to the item click
 * listener. It inflates the performance-confirm card layout through getVariableLayout.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AttendanceReminderMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class AttendanceReminderMessageHolder extends MessageNotificationHolder {
    private final TextView tvTitle, tvContent;
    private final ShadowLayout shadowLayout;

    public AttendanceReminderMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvContent = itemView.findViewById(R.id.tv_content);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_performance_confirm;
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void layoutViews(final TUIMessageBean msg, final int position) {
        super.layoutViews(msg, position);
        // Other message types stop after the parent binding, leaving the title, content and card
        // listener as an earlier binding set them.
        if (!(msg instanceof AttendanceReminderMessageBean)) {
            return;
        }
        AttendanceReminderMessageBean bean = (AttendanceReminderMessageBean) msg;
        setTitleWithTag(tvTitle,bean.getTitle(),msg);
        tvContent.setText(bean.getContent());
        shadowLayout.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
    }
}
