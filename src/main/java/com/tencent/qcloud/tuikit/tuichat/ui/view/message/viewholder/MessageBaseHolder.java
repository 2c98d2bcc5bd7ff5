package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;

/**
 * A row of the chat's message list: the adapter hands it the presenter and the page's click
 * listener, then binds each message with layoutViews. A long press on msg_content_container goes
 * to the listener's onMessageLongClick.
 */
public abstract class MessageBaseHolder extends RecyclerView.ViewHolder {
    protected final String TAG = getClass().getSimpleName();
    protected final Context mContext;
    public ChatPresenter presenter;
    public OnItemClickListener onItemClickListener;
    public final View msg_content_container;
    /** Shown inside a forwarded (merged) message, without times. */
    public boolean isForwardMode;
    /** Messages are being selected: a tap selects. */
    public boolean isMultiSelectMode;

    public MessageBaseHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        msg_content_container = itemView.findViewById(R.id.msg_content_container);
    }

    public void layoutViews(TUIMessageBean msg, int position) {
        msg_content_container.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageLongClick(v, position, msg);
            }
            return true;
        });
    }

    /** The row left the screen and may be bound to another message. */
    public void onRecycled() {}

    public void setHighLightBackground(int color) {
        itemView.setBackgroundColor(color);
    }

    public void clearHighLightBackground() {
        itemView.setBackground(null);
    }

    /** A self-destructing message was read: it may now play. */
    public void onSelfDestructRead(TUIMessageBean msg) {}
}
