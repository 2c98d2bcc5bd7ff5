/*
 * Binds an announcement message into a card. The title goes through the shared setTitleWithTag
 * helper, and the body shows the summary when there is one and the full content otherwise. A tap
 * anywhere on the shadow card is passed to the item click listener. The holder supplies its own
 * card layout through getVariableLayout and relies on the parent layoutViews for everything
 * outside the card.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AnnouncementMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class AnnouncementMessageHolder extends MessageNotificationHolder {
    private final TextView tvTitle;
    private final TextView tvContent;
    private final ShadowLayout shadowLayout;

    public AnnouncementMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvContent = itemView.findViewById(R.id.tv_content);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_announcement;
    }

    @Override
    public void layoutViews(final TUIMessageBean msg, final int position) {
        super.layoutViews(msg, position);
        // Other message types stop after the parent binding and leave the card views as an earlier
        // binding set them.
        if (!(msg instanceof AnnouncementMessageBean)) {
            return;
        }
        AnnouncementMessageBean bean = (AnnouncementMessageBean) msg;

        setTitleWithTag(tvTitle, bean.getTitle(), msg);
        // A null or empty summary falls back to the content. For example, summary "" with content
        // "Office closed" shows "Office closed".
        if (!TextUtils.isEmpty(bean.getSummary())) {
            tvContent.setText(bean.getSummary());
        } else {
            tvContent.setText(bean.getContent());
        }
        shadowLayout.setOnClickListener(v -> {
            // The listener field is read at click time, so a listener set after binding is still
            // used.
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
    }
}
