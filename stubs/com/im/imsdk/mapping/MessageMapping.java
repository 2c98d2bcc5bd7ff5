// Stand-in for the IM SDK (com.im.imsdk): turns a stored message back into the SDK's Message.
package com.im.imsdk.mapping;

import com.google.gson.Gson;
import com.im.imsdk.entitys.MessageBean;
import com.im.imsdk.message.Message;

public final class MessageMapping {
    private MessageMapping() {}

    public static Message getTMessage(MessageBean bean) {
        return new Gson().fromJson(bean.content, Message.class);
    }
}
