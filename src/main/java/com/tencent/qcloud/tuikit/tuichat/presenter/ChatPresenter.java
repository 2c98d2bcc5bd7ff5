package com.tencent.qcloud.tuikit.tuichat.presenter;

import androidx.recyclerview.widget.RecyclerView;

import com.im.imsdk.appExt.NotificationApplicationManager;
import com.im.imsdk.common.HttpClientUtils;
import com.im.imsdk.message.Message;
import com.im.imsdk.v1.V2TIMAdvancedMsgListener;
import com.im.imsdk.v1.V2TIMManager;
import com.im.imsdk.v1.V2TIMMessage;
import com.im.imsdk.v1.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.bus.MessageDeleteEvent;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import u7.LogUtil;

/**
 * The open chat's messages: loads the group's history from the IM SDK into the list, adds new
 * messages of the group (or, in an application's chat, of its notice groups) as they arrive, and
 * keeps the group's pinned messages (newest first). The messages it shows are marked read. It sends
 * the user's messages through the IM server and drops deleted ones.
 */
public class ChatPresenter {
    private static final String TAG = "ChatPresenter";

    /** The company of the chat open last, for the links its messages open. */
    public static int chatTenantId;

    public final List<TUIMessageBean> pinnedMessageInfoList = new ArrayList<>();
    private ChatInfo chatInfo;
    private MessageAdapter adapter;
    private RecyclerView messageList;
    private boolean isRecord;

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            Message message = msg.getMessage();
            if (chatInfo != null && (chatInfo.getGroupId().equals(message.getGroupID()) && chatInfo.getMyTenantId() == message.getTenantId()
                    || chatInfo.getGroupId().equals(NotificationApplicationManager.getAppName(message.getGroupID(), message.getTenantId())))) {
                addMessage(ChatMessageParser.parseMessage(msg));
                markRead();
            }
        }
    };

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        chatTenantId = chatInfo.getMyTenantId();
    }

    /** A voice message is being recorded: taps on messages wait. */
    public boolean getIsRecord() {
        return isRecord;
    }

    public void setIsRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    /** Shows the chat's messages in adapter, on messageList, from now on and as they arrive. */
    public void setMessageListAdapter(MessageAdapter adapter, RecyclerView messageList) {
        this.adapter = adapter;
        this.messageList = messageList;
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    /** Loads the group's messages from the IM server into the list, the newest in view. */
    public void loadMessages() {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getGroupId(), chatInfo.getMyImUserId(), new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                List<TUIMessageBean> data = adapter.getData();
                data.clear();
                for (V2TIMMessage message : messages) {
                    data.add(ChatMessageParser.parseMessage(message));
                }
                for (TUIMessageBean pinned : pinnedMessageInfoList) {
                    markPinned(pinned.getId(), true);
                }
                adapter.notifyDataSetChanged();
                scrollToEnd();
                markRead();
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.e(TAG, "history of " + chatInfo.getGroupId() + ": " + code + " " + desc);
            }
        });
    }

    /** The chat's messages are in view: the IM server counts them read. */
    private void markRead() {
        V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getGroupId(), chatInfo.getMyImUserId());
    }

    private void addMessage(TUIMessageBean bean) {
        adapter.getData().add(bean);
        adapter.notifyItemInserted(adapter.getData().size() - 1);
        scrollToEnd();
    }

    /** Sends a message of msgType into the chat; it shows when the IM server hands it back. */
    public void sendMessage(int msgType, String text, String content, String businessID) {
        Map<String, Object> body = new HashMap<>();
        body.put("groupId", chatInfo.getGroupId());
        body.put("tenantId", chatInfo.getMyTenantId());
        body.put("msgType", msgType);
        body.put("text", text);
        body.put("content", content);
        body.put("businessID", businessID);
        HttpClientUtils.post(chatInfo.getMyImUserId() + "/message", body, new HttpClientUtils.HttpCallback() {
            @Override
            public void onCallFailure(String error) {
                LogUtil.e(TAG, "message to " + chatInfo.getGroupId() + ": " + error);
            }
        });
    }

    /** Messages of this chat were deleted: their rows leave, and replies quoting them say so. */
    public void deleteMessages(MessageDeleteEvent event) {
        if (!chatInfo.getGroupId().equals(event.groupId) || !chatInfo.getMyImUserId().equals(event.receiver)) {
            return;
        }
        List<TUIMessageBean> data = adapter.getData();
        for (int i = data.size() - 1; i >= 0; i--) {
            TUIMessageBean bean = data.get(i);
            if (event.messageIds.contains(bean.getId())) {
                data.remove(i);
                adapter.notifyItemRemoved(i);
            } else if (bean.getReplyQuoteBean() != null && event.messageIds.contains(bean.getReplyQuoteBean().getMessageBean().getId())) {
                bean.getReplyQuoteBean().getMessageBean().setDelete(true);
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void scrollToEnd() {
        if (adapter.getItemCount() > 0) {
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** The message msgId of the list was pinned (isAdd) or unpinned. */
    public void updateMessagePinChanged(String msgId, boolean isAdd) {
        int index = markPinned(msgId, isAdd);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    private int markPinned(String msgId, boolean isAdd) {
        List<TUIMessageBean> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(msgId)) {
                data.get(i).setPinned(isAdd);
                return i;
            }
        }
        return -1;
    }

    /** Loads the group's pinned messages into pinnedMessageInfoList (newest first) and marks them. */
    public void loadPinnedMessageList(String groupId, String myImUserId, V2TIMValueCallback<List<TUIMessageBean>> callback) {
        V2TIMManager.getMessageManager().getPinnedMessageList(groupId, myImUserId, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                for (TUIMessageBean old : pinnedMessageInfoList) {
                    updateMessagePinChanged(old.getId(), false);
                }
                pinnedMessageInfoList.clear();
                for (V2TIMMessage message : messages) {
                    TUIMessageBean bean = ChatMessageParser.parseMessage(message);
                    pinnedMessageInfoList.add(bean);
                    updateMessagePinChanged(bean.getId(), true);
                }
                callback.onSuccess(pinnedMessageInfoList);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** The chat closed: no more messages come to it. */
    public void destroy() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
    }
}
