package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

/**
 * The quote a reply shows of the message it replies to, one view per kind of message (TUIChatService):
 * its layout (getLayoutResourceId) is inflated into it before the subclass looks up its views, and
 * onDrawReplyQuote fills them from the quote.
 */
public abstract class TUIReplyQuoteView extends FrameLayout {
    protected final String TAG = getClass().getSimpleName();

    public TUIReplyQuoteView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
    }

    public abstract int getLayoutResourceId();

    public abstract void onDrawReplyQuote(TUIReplyQuoteBean data);
}
