package com.tencent.qcloud.tuikit.tuichat.ui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/** What the chat page does when a message of its list is tapped or long-pressed. */
public interface OnItemClickListener {
    void onMessageClick(View view, int position, TUIMessageBean messageBean);

    void onMessageLongClick(View view, int position, TUIMessageBean messageBean);

    /** A call record was tapped. */
    void onTelephoneMessageClick(View view, int position, TUIMessageBean messageBean);
}
