// Stand-in for the IM SDK (com.im.imsdk): the messages of the group chats. History and pinned
// messages come from the IM server ("<imUserId>/group/<groupID>/message" and ".../pinned"); new
// messages, pushed by the IM server, go to the message listeners. A message's local value
// (localCustomInt) is kept on the device only. Each message is told the IM user id it came to
// (receiver). The history of an application's chat (a NotificationApplicationType name) is that of
// its notice groups in all the user's tenants (NotificationApplicationManager), in time order.
// Marking a group's messages read resets its unread count on the IM server.
// Loaded and received messages are kept in the device's store (GroupMessageDbController); the IM
// server's announcements and pins go to the group announcement listeners.
// Each user's collected messages are kept on the IM server ("<imUserId>/collect").
package com.im.imsdk.v1;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.im.imsdk.appExt.NotificationApplicationManager;
import com.im.imsdk.common.HttpClientUtils;
import com.im.imsdk.db.GroupMessageDbController;
import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.im.imsdk.message.GroupAnnouncementListener;
import com.im.imsdk.message.Message;
import com.im.imsdk.message.PinnedMessageBean;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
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
        Map<Integer, String> appGroups = NotificationApplicationManager.getImGroupIds(groupID);
        if (appGroups.isEmpty()) {
            getMessages(myImUserId, "/group/" + groupID + "/message", callback);
            return;
        }
        List<V2TIMMessage> all = new ArrayList<>();
        int[] left = {appGroups.size()};
        for (Map.Entry<Integer, String> group : appGroups.entrySet()) {
            getMessages(TenantImUserIdMapping.tenantIdImUserIdMap.get(group.getKey()), "/group/" + group.getValue() + "/message",
                    new V2TIMValueCallback<List<V2TIMMessage>>() {
                        @Override
                        public void onSuccess(List<V2TIMMessage> messages) {
                            all.addAll(messages);
                            if (--left[0] > 0) return;
                            all.sort(Comparator.comparingLong(m -> m.getMessage().getTime()));
                            callback.onSuccess(all);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            callback.onError(code, desc);
                        }
                    });
        }
    }

    /**
     * The user read the group's messages (in an application's chat, those of its notice groups):
     * the IM server counts them unread no more and sends the conversation again.
     */
    public void markGroupMessageAsRead(String groupID, String myImUserId) {
        Map<Integer, String> appGroups = NotificationApplicationManager.getImGroupIds(groupID);
        if (appGroups.isEmpty()) {
            HttpClientUtils.post(myImUserId + "/group/" + groupID + "/read", null, new HttpClientUtils.HttpCallback() {});
        }
        for (Map.Entry<Integer, String> group : appGroups.entrySet()) {
            HttpClientUtils.post(TenantImUserIdMapping.tenantIdImUserIdMap.get(group.getKey()) + "/group/" + group.getValue() + "/read",
                    null, new HttpClientUtils.HttpCallback() {});
        }
    }

    /** The group's pinned messages, the newest pin first. */
    public void getPinnedMessageList(String groupID, String myImUserId, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        getMessages(myImUserId, "/group/" + groupID + "/pinned", callback);
    }

    /** Deletes the messages of the group that myImUserId got from the device. */
    public void deleteMessages(String groupID, String myImUserId, List<Long> messageIds, V2TIMCallback callback) {
        for (Long id : messageIds) GroupMessageDbController.getInstance().delete(groupID, myImUserId, id);
        MAIN.post(callback::onSuccess);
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
        getMessages(myImUserId, "/collect", callback);
    }

    /** Keeps a value of the message's on this device (e.g. 1 once an emoji played). */
    public void setLocalCustomInt(V2TIMMessage message, int value) {
        message.getMessage().setLocalCustomInt(value);
        localCustomInts.put(message.getMessage().getMsgId(), value);
    }

    /** SDK-internal: a new message that the IM server pushed to the IM user id receiver. */
    public void onServerMessage(Message message, String receiver) {
        GroupMessageDbController.getInstance().save(receiver, message);
        V2TIMMessage v2 = wrap(message, receiver);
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

    private void getMessages(String imUserId, String path, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        HttpClientUtils.get(imUserId + path, new HttpClientUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                List<Message> list = new Gson().fromJson(response, new TypeToken<List<Message>>() {}.getType());
                List<V2TIMMessage> messages = new ArrayList<>();
                for (Message m : list) {
                    GroupMessageDbController.getInstance().save(imUserId, m);
                    messages.add(wrap(m, imUserId));
                }
                callback.onSuccess(messages);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }
        });
    }

    private V2TIMMessage wrap(Message message, String receiver) {
        Integer local = localCustomInts.get(message.getMsgId());
        if (local != null) message.setLocalCustomInt(local);
        message.setReceiver(receiver);
        V2TIMMessage v2 = new V2TIMMessage();
        v2.setMessage(message);
        return v2;
    }
}
