package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.steadywork.app.util.DatetimeUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/** A text message, and any message of a type the chat has no card for: its text and time. */
public class TextMessageHolder extends MessageContentHolder {
    private final TextView tvMsg;
    private final TextView tvMsgTime;

    public TextMessageHolder(View itemView) {
        super(itemView);
        tvMsg = itemView.findViewById(R.id.tv_msg);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        setFileBg(msg, msgContentFrame, false);
        tvMsg.setText(msg.getExtra());
        tvMsgTime.setText(DatetimeUtil.INSTANCE.formatDate(msg.getMessageTime(), "HH:mm"));
        msgContentFrame.setOnLongClickListener(v -> msg_content_container.performLongClick());
    }
}
