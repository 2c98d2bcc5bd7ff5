package com.tencent.qcloud.tuikit.tuichat.ui.page;

import com.im.imsdk.v1.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.List;

import u7.LogUtil;

/** The group's pinned list, loaded when the chat opens or refreshes: the newest pin shows, with the count. */
class TUIGroupChatFragment$1$1 extends V2TIMValueCallback<List<TUIMessageBean>> {
    final TUIGroupChatFragment$1 this$1;

    TUIGroupChatFragment$1$1(TUIGroupChatFragment$1 listener) {
        this.this$1 = listener;
    }

    @Override
    public void onSuccess(List<TUIMessageBean> list) {
        this$1.this$0.showGroupPinTip(list.isEmpty() ? null : list.get(0));
        this$1.this$0.notifyPinnedMessageChanged();
    }

    @Override
    public void onError(int code, String desc) {
        LogUtil.e("TUIGroupChatFragment", "pinned messages: " + code + " " + desc);
    }
}
