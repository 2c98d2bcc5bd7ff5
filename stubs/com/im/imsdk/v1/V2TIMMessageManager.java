// Stand-in for the IM SDK (com.im.imsdk): the messages of the group chats. History and pinned
// messages come from the IM server ("<imUserId>/group/<groupID>/message" and ".../pinned"); new
// messages, pushed by the IM server, go to the message listeners. A message's local value
// (localCustomInt) is kept on the device only. Each user's collected messages are kept on the IM
// server ("<imUserId>/collect").
package com.im.imsdk.v1;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.imsdk.common.HttpClientUtils;
import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.im.imsdk.message.Message;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, Integer> localCustomInts = new ConcurrentHashMap<>();

    V2TIMMessageManager() {}

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /** The messages of the group that the IM server keeps, oldest first. */
    public void getGroupHistoryMessageList(String groupID, String myImUserId, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        getMessages(myImUserId + "/group/" + groupID + "/message", callback);
    }

    /** The group's pinned messages, the newest pin first. */
    public void getPinnedMessageList(String groupID, String myImUserId, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        getMessages(myImUserId + "/group/" + groupID + "/pinned", callback);
    }

    /**
     * Adds the message to (collect) or takes it out of the collected messages of the signed-in
     * user of its company.
     */
    public void collectMessage(V2TIMMessage message, boolean collect, V2TIMCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("message", message.getMessage());
        body.put("collect", collect);
        String imUserId = TenantImUserIdMapping.tenantIdImUserIdMap.get(message.getMessage().getTenantId());
        HttpClientUtils.post(imUserId + "/collect", body, new HttpClientUtils.HttpCallback() {
            @Override
            public void onResponseBody(String responseBody) {
                callback.onSuccess();
            }

            @Override
            public void onCallFailure(String error) {
                callback.onError(-1, error);
            }
        });
    }

    /** The messages that myImUserId collected, the last collected first. */
    public void getCollectMessageList(String myImUserId, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        getMessages(myImUserId + "/collect", callback);
    }

    /** Keeps a value of the message's on this device (e.g. 1 once an emoji played). */
    public void setLocalCustomInt(V2TIMMessage message, int value) {
        message.getMessage().setLocalCustomInt(value);
        localCustomInts.put(message.getMessage().getMsgId(), value);
    }

    /** SDK-internal: a new message that the IM server pushed. */
    public void onServerMessage(Message message) {
        V2TIMMessage v2 = wrap(message);
        MAIN.post(() -> {
            for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvNewMessage(v2);
        });
    }

    private void getMessages(String path, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        HttpClientUtils.get(path, new HttpClientUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                List<Message> list = new Gson().fromJson(response, new TypeToken<List<Message>>() {}.getType());
                List<V2TIMMessage> messages = new ArrayList<>();
                for (Message m : list) messages.add(wrap(m));
                callback.onSuccess(messages);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }
        });
    }

    private V2TIMMessage wrap(Message message) {
        Integer local = localCustomInts.get(message.getMsgId());
        if (local != null) message.setLocalCustomInt(local);
        V2TIMMessage v2 = new V2TIMMessage();
        v2.setMessage(message);
        return v2;
    }
}
