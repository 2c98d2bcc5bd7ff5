// Stand-in for the IM SDK (com.im.imsdk): the messages of the group chats. History and pinned
// messages come from the IM server ("<imUserId>/group/<groupID>/message" and ".../pinned"); new
// messages, pushed by the IM server, go to the message listeners. A message's local value
// (localCustomInt) is kept on the device only. Loaded and received messages are kept in the
// device's store (GroupMessageDbController); the IM server's announcements and pins go to the group
// announcement listeners.
package com.im.imsdk.v1;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.im.imsdk.common.HttpClientUtils;
import com.im.imsdk.db.GroupMessageDbController;
import com.im.imsdk.message.GroupAnnouncementListener;
import com.im.imsdk.message.Message;
import com.im.imsdk.message.PinnedMessageBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, Integer> localCustomInts = new ConcurrentHashMap<>();
    private final List<GroupAnnouncementListener> announcementListeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {}

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public void addGroupAnnouncementListener(GroupAnnouncementListener listener) {
        announcementListeners.add(listener);
    }

    public void removeGroupAnnouncementListener(GroupAnnouncementListener listener) {
        announcementListeners.remove(listener);
    }

    /** The messages of the group that the IM server keeps, oldest first. */
    public void getGroupHistoryMessageList(String groupID, String myImUserId, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        getMessages(myImUserId + "/group/" + groupID + "/message", myImUserId, callback);
    }

    /** The group's pinned messages, the newest pin first. */
    public void getPinnedMessageList(String groupID, String myImUserId, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        getMessages(myImUserId + "/group/" + groupID + "/pinned", myImUserId, callback);
    }

    /** Deletes the messages of the group that myImUserId got from the device. */
    public void deleteMessages(String groupID, String myImUserId, List<Long> messageIds, V2TIMCallback callback) {
        for (Long id : messageIds) GroupMessageDbController.getInstance().delete(groupID, myImUserId, id);
        MAIN.post(callback::onSuccess);
    }

    /** Keeps a value of the message's on this device (e.g. 1 once an emoji played). */
    public void setLocalCustomInt(V2TIMMessage message, int value) {
        message.getMessage().setLocalCustomInt(value);
        localCustomInts.put(message.getMessage().getMsgId(), value);
    }

    /** SDK-internal: a new message that the IM server pushed to receiver. */
    public void onServerMessage(Message message, String receiver) {
        GroupMessageDbController.getInstance().save(receiver, message);
        V2TIMMessage v2 = wrap(message);
        MAIN.post(() -> {
            for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvNewMessage(v2);
            if (message.getAnnouncement() > 0) {
                for (GroupAnnouncementListener listener : announcementListeners) listener.onGroupAnnouncement(message);
            }
        });
    }

    /** SDK-internal: the IM server's announcement, pin and pin refresh notices. */
    public void onServerGroupEvent(String event, JsonObject data) {
        MAIN.post(() -> {
            for (GroupAnnouncementListener listener : announcementListeners) {
                switch (event) {
                    case "groupAnnouncement" -> listener.onGroupAnnouncement(data.get("groupId").getAsString(),
                            data.get("messageId").getAsString(), data.get("announcement").getAsInt());
                    case "messagePinned" -> listener.onMessagePinned(new Gson().fromJson(data, PinnedMessageBean.class),
                            data.get("isAdd").getAsBoolean());
                    default -> listener.onMessagePinnedRefresh(data.get("groupId").getAsString());
                }
            }
        });
    }

    private void getMessages(String path, String receiver, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        HttpClientUtils.get(path, new HttpClientUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                List<Message> list = new Gson().fromJson(response, new TypeToken<List<Message>>() {}.getType());
                List<V2TIMMessage> messages = new ArrayList<>();
                for (Message m : list) {
                    GroupMessageDbController.getInstance().save(receiver, m);
                    messages.add(wrap(m));
                }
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
