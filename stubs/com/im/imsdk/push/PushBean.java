// Stand-in for the IM SDK (com.im.imsdk): the payload of a tapped push notification
// (pushType 1 opens the chat of groupId). Parsed by PushMessageParser.
package com.im.imsdk.push;

import com.google.gson.annotations.SerializedName;

public class PushBean {
    @SerializedName(value = "pushType", alternate = {"PushType"})
    public int pushType;
    @SerializedName(value = "groupId", alternate = {"GroupId"})
    public String groupId;

    @Override
    public String toString() {
        return "PushBean{pushType=" + pushType + ", groupId=" + groupId + "}";
    }
}
