package com.tencent.qcloud.tuikit.tuichat.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.im.imsdk.message.Message;
import com.im.imsdk.v1.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import u7.LogUtil;

/** Reads IM messages into the chat's message beans. */
public class ChatMessageParser {
    private static final String TAG = "ChatMessageParser";
    private static final Gson GSON = new Gson();

    /**
     * The bean of the message's type (TUIChatService), its card fields read from the message's
     * JSON content; content that can't be read leaves them empty. A reply gets the quote of the
     * message it quotes.
     */
    public static TUIMessageBean parseMessage(V2TIMMessage v2TIMMessage) {
        Message message = v2TIMMessage.getMessage();
        Class<? extends TUIMessageBean> type = TUIChatService.getMessageType(message.getMsgType()).bean;
        TUIMessageBean bean = null;
        if (!TextUtils.isEmpty(message.getContent())) {
            try {
                bean = GSON.fromJson(message.getContent(), type);
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "message " + message.getMsgId() + ": " + e.getMessage());
            }
        }
        if (bean == null) {
            try {
                bean = type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        bean.setV2TIMMessage(v2TIMMessage);
        if (message.getQuoteMessage() != null) {
            V2TIMMessage quoted = new V2TIMMessage();
            quoted.setMessage(message.getQuoteMessage());
            bean.setReplyQuoteBean(TUIChatService.createReplyQuoteBean(parseMessage(quoted)));
        }
        return bean;
    }
}
