/*
 * Shows a message's text in its bubble, with emoji drawn, web links made tappable and the send
 * time as hours and minutes. The base constructor inflates getVariableLayout's layout into
 * msgContentFrame before the fields here are looked up, so tv_msg and tv_msg_time must exist in
 * that layout. Each bind rebuilds the text from getExtra, so links and emoji from the last message
 * bound to this holder do not carry over.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.android.steadywork.app.util.DatetimeUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;
import com.tencent.qcloud.tuikit.tuichat.util.InterceptUrlSpan;

/**
 * A text message, and any message of a type the chat has no card for: its text, with its emojis and
 * its links (InterceptUrlSpan), and time.
 */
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
        // Without LinkMovementMethod, the link spans added below would not respond to taps.
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        FaceManager.handlerEmojiText(tvMsg, msg.getExtra(), false);
        Spannable text = (Spannable) tvMsg.getText();
        // Linkify runs on the text that FaceManager has just set, so web links are found after the
        // emoji are in place.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        // Each URLSpan that Linkify added is replaced by an InterceptUrlSpan over the same range
        // and URL, so a tap goes through InterceptUrlSpan.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new InterceptUrlSpan(link.getURL()), text.getSpanStart(link), text.getSpanEnd(link), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.removeSpan(link);
        }
        tvMsgTime.setText(DatetimeUtil.INSTANCE.formatDate(msg.getMessageTime(), "HH:mm"));
        // Both views take long presses themselves, so they pass them on to msg_content_container.
        // Its listener, set in MessageBaseHolder.layoutViews, then reports onMessageLongClick.
        msgContentFrame.setOnLongClickListener(v -> msg_content_container.performLongClick());
        tvMsg.setOnLongClickListener(v -> msg_content_container.performLongClick());
    }
}
