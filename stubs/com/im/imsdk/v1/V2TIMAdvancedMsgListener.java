// Stand-in for the IM SDK (com.im.imsdk): told about new messages (on the main thread).
package com.im.imsdk.v1;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {}
}
