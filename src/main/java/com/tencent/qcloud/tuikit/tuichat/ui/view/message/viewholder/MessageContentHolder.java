package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.data.model.bean.contact.ContactUserBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.MessageSelfDestructTimerView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;

/**
 * A message with a content of its own kind: the row shows the sender's name (for others' messages),
 * own messages on the right and others' on the left, a pinned message marked, and the kind's layout
 * (getVariableLayout) in msgContentFrame, which layoutVariableViews fills. Below it, a reply shows
 * the quote view of the quoted message's kind, and a self-destructing message its timer.
 */
public abstract class MessageContentHolder extends MessageBaseHolder {
    protected final FrameLayout msgContentFrame;
    private final TextView usernameText;
    private final View pinnedView;
    private final FrameLayout replyQuoteFrame;
    private final MessageSelfDestructTimerView selfDestructTimer;

    public MessageContentHolder(View itemView) {
        super(itemView);
        msgContentFrame = itemView.findViewById(R.id.msg_content_fl);
        usernameText = itemView.findViewById(R.id.user_name_tv);
        pinnedView = itemView.findViewById(R.id.msg_pinned);
        replyQuoteFrame = itemView.findViewById(R.id.reply_quote_fl);
        selfDestructTimer = itemView.findViewById(R.id.msg_self_destruct_timer);
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);

    @Override
    public void layoutViews(TUIMessageBean msg, int position) {
        super.layoutViews(msg, position);
        ((LinearLayout) msg_content_container).setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
        if (msg.isSelf()) {
            usernameText.setVisibility(View.GONE);
        } else {
            ContactUserBean sender = AppKt.getAppViewModel().getContactUserInfo(msg.getSender(), msg.getMyTenantId());
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText(sender != null ? sender.getNickName() : msg.getSender());
        }
        pinnedView.setVisibility(msg.isPinned() ? View.VISIBLE : View.GONE);
        TUIReplyQuoteBean quote = msg.getReplyQuoteBean();
        replyQuoteFrame.removeAllViews();
        replyQuoteFrame.setVisibility(quote == null ? View.GONE : View.VISIBLE);
        if (quote != null) {
            TUIReplyQuoteView quoteView = TUIChatService.createReplyQuoteView(mContext, quote.getMessageType());
            replyQuoteFrame.addView(quoteView);
            quoteView.onDrawReplyQuote(quote);
        }
        selfDestructTimer.setVisibility(msg.getSelfDestruct() > 0 ? View.VISIBLE : View.GONE);
        selfDestructTimer.setMessage(msg.getSelfDestruct() > 0 ? msg : null);
        layoutVariableViews(msg, position);
    }

    /** The bubble of a message's own kind on view: own messages' colour unless ignoreSelf. */
    protected void setFileBg(TUIMessageBean msg, View view, boolean ignoreSelf) {
        view.setBackgroundResource(msg.isSelf() && !ignoreSelf ? R.drawable.chat_bubble_self : R.drawable.chat_bubble_other);
    }
}
