package com.tencent.qcloud.tuikit.tuichat.bean.message;

/**
 * A custom message: an animated emoji or a call record. Its content is the message's whole JSON
 * ({"customContent": …}) and its businessID tells which.
 */
public class CustomContentMessageBean extends TUIMessageBean {
    public String getBusinessID() {
        return getV2TIMMessage().getMessage().getBusinessID();
    }
}
