// Stand-in for the IM SDK (com.im.imsdk): the IM session. login() connects an IMWebSocketClient to
// connectorDomain (a ws:// URL, or host:port), signs in with the token and syncs; after the sync the
// login status is 1 and the socket available. The timer service reconnects a closed socket (and
// signs in again with the same token) every 5 s while it runs. Server pushes become IMEventManager
// events, conversations go to ConversationManager, answers to MessageCenter. Callbacks run on the
// main thread. Protocol: see stubs/server/ImSocketServer.java. New messages, announcements and pins
// go to the message manager; an approval node handled (on any of the user's devices) goes to
// MessageCenter's node map. getServerTime() is the IM server's clock, from the time it signs in with.
package com.im.imsdk.manger;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.im.imsdk.bean.GroupKey;
import com.im.imsdk.bean.UserChangeBean;
import com.im.imsdk.bean.message.SystemMessageBean;
import com.im.imsdk.bean.message.TelephoneMessage;
import com.im.imsdk.bean.resp.UserCallStatusBean;
import com.im.imsdk.conversation.Conversation;
import com.im.imsdk.conversation.ConversationManager;
import com.im.imsdk.entitys.MessageBean;
import com.im.imsdk.event.*;
import com.im.imsdk.listener.SyncMessageListener;
import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.im.imsdk.message.ApproveNodeMapValueBean;
import com.im.imsdk.message.Message;
import com.im.imsdk.message.MessageCenter;
import com.im.imsdk.socket.IMWebSocketClient;
import com.im.imsdk.v1.V2TIMCallback;
import com.im.imsdk.v1.V2TIMManager;
import com.im.imsdk.v1.V2TIMValueCallback;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BaseManager {
    private static final String TAG = "BaseManager";
    private static final BaseManager INSTANCE = new BaseManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    /** Name of the user's IM database ("im_<steadyWorkId>"). */
    public static String dbName;
    /** Address of the IM server, set by the app. */
    public static String connectorDomain;
    /** The group chat open on screen, or null. */
    public static GroupKey activeGroupKey;

    private volatile long serverTimeOffset;
    private volatile int loginStatus;
    private volatile boolean syncing;
    private volatile SyncMessageListener syncMessageListener;
    private String token;
    private IMWebSocketClient client;
    private V2TIMCallback pendingLogin;
    private JsonObject notification;
    private ScheduledExecutorService timer;

    private BaseManager() {}

    public static BaseManager getInstance() {
        return INSTANCE;
    }

    /** 1 once signed in (and synced); 0 before, or after the server refused the token. */
    public int getLoginStatus() {
        return loginStatus;
    }

    /** The IM server's time now, in ms. */
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** Signs in to the IM server at connectorDomain; callback after the first sync (or on failure). */
    public synchronized void login(String token, V2TIMCallback callback) {
        closeWebSocket();
        loginStatus = 0;
        this.token = token;
        // A new session: its conversations come again with the sync.
        ConversationManager.getInstance().mapConversation.clear();
        pendingLogin = callback;
        connect();
    }

    public synchronized void startTimerService() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "im-timer");
                t.setDaemon(true);
                return t;
            });
            timer.scheduleWithFixedDelay(this::reconnectIfClosed, 0, 5, TimeUnit.SECONDS);
        } else {
            timer.execute(this::reconnectIfClosed);
        }
    }

    public synchronized void stopTimerService(int reason) {
        Log.i(TAG, "timer service stopped, reason " + reason);
        if (timer != null) timer.shutdownNow();
        timer = null;
    }

    public synchronized void closeWebSocket() {
        if (client != null) {
            closeClient();
            onDisconnected("closed by the app");
        }
    }

    /** Registers the device's push id (and 5 more push values) with the IM server, again after each login. */
    public synchronized void setNotification(String pushId, String extra1, String extra2, String extra3,
                                             String extra4, String extra5) {
        notification = new JsonObject();
        notification.addProperty("type", "setNotification");
        notification.addProperty("pushId", pushId);
        JsonArray extras = new JsonArray();
        for (String e : new String[]{extra1, extra2, extra3, extra4, extra5}) extras.add(e);
        notification.add("extras", extras);
        send(notification);
    }

    /** The calls the IM server holds for this user's IM ids. */
    public void getUserCallStatus(V2TIMValueCallback<List<UserCallStatusBean>> callback) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "getUserCallStatus");
        MessageCenter.getInstance().request(frame, (code, body) -> {
            if (code != 200) {
                callback.onError(code, body);
                return;
            }
            List<UserCallStatusBean> list = GSON.fromJson(body, new TypeToken<List<UserCallStatusBean>>() {}.getType());
            for (UserCallStatusBean bean : list) bean.myTenantId = tenantOf(bean.receiverId);
            callback.onSuccess(list);
        });
    }

    public void setSyncMessageListener(SyncMessageListener listener) {
        syncMessageListener = listener;
    }

    /** SDK-internal: sends a frame over the signed-in socket; false when it is not available. */
    public boolean send(JsonObject frame) {
        IMWebSocketClient c;
        synchronized (this) {
            c = client;
        }
        if (c == null || !IMWebSocketClient.isAvailable) return false;
        try {
            c.send(frame.toString());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private synchronized void connect() {
        String domain = connectorDomain;
        if (domain == null || domain.isEmpty()) {
            finishLogin(-1, "no IM server address (connectorDomain)");
            return;
        }
        client = new IMWebSocketClient(URI.create(domain.contains("://") ? domain : "ws://" + domain), socketListener);
        client.connect();
    }

    private synchronized void reconnectIfClosed() {
        if (token != null && client == null) connect();
    }

    private synchronized void closeClient() {
        IMWebSocketClient c = client;
        client = null;
        if (c != null) c.close();
    }

    private void onDisconnected(String reason) {
        boolean wasAvailable = IMWebSocketClient.isAvailable;
        IMWebSocketClient.isAvailable = false;
        syncing = false;
        MessageCenter.getInstance().cancelAllMessage();
        finishLogin(-1, "IM socket closed: " + reason);
        if (wasAvailable) IMEventManager.post(new ConnectStatusEvent(false));
    }

    private synchronized void finishLogin(int code, String desc) {
        V2TIMCallback cb = pendingLogin;
        pendingLogin = null;
        if (cb == null) return;
        MAIN.post(() -> {
            if (code == 0) cb.onSuccess();
            else cb.onError(code, desc);
        });
    }

    private static int tenantOf(String imUserId) {
        return TenantImUserIdMapping.getTenantIdByImUserId(imUserId);
    }

    private final IMWebSocketClient.Listener socketListener = new IMWebSocketClient.Listener() {
        @Override
        public void onOpen(IMWebSocketClient c) {
            JsonObject login = new JsonObject();
            login.addProperty("type", "login");
            synchronized (BaseManager.this) {
                login.addProperty("token", token);
            }
            JsonArray ids = new JsonArray();
            synchronized (TenantImUserIdMapping.tenantIdImUserIdMap) {
                for (String id : TenantImUserIdMapping.tenantIdImUserIdMap.values()) if (id != null) ids.add(id);
            }
            login.add("imUserIds", ids);
            c.send(login.toString());
        }

        @Override
        public void onText(IMWebSocketClient c, String text) {
            synchronized (BaseManager.this) {
                if (c != client) return;
            }
            try {
                onFrame(c, JsonParser.parseString(text).getAsJsonObject());
            } catch (RuntimeException e) {
                Log.w(TAG, "bad frame " + text, e);
            }
        }

        @Override
        public void onClosed(IMWebSocketClient c, String reason) {
            synchronized (BaseManager.this) {
                if (c != client) return;
                client = null;
            }
            onDisconnected(reason);
        }
    };

    private void onFrame(IMWebSocketClient c, JsonObject f) {
        switch (f.get("type").getAsString()) {
            case "loginResult" -> {
                int code = f.get("code").getAsInt();
                if (code == 0) {
                    Log.i(TAG, "signed in as " + f.get("userId").getAsString());
                    serverTimeOffset = f.get("time").getAsLong() - System.currentTimeMillis();
                    syncing = true;
                    c.send("{\"type\":\"sync\"}");
                } else {
                    synchronized (this) {
                        loginStatus = 0;
                        token = null;
                        finishLogin(code, f.has("msg") ? f.get("msg").getAsString() : "login refused");
                        closeClient();
                    }
                }
            }
            case "conversation" -> {
                Conversation conv = GSON.fromJson(f.get("conversation"), Conversation.class);
                ConversationManager.getInstance().onServerConversation(conv);
                SyncMessageListener listener = syncMessageListener;
                if (syncing && listener != null) {
                    MAIN.post(() -> listener.syncMessageSuccess(conv.getGroupID(), conv.getUnreadCount()));
                }
            }
            case "syncFinished" -> {
                syncing = false;
                loginStatus = 1;
                IMWebSocketClient.isAvailable = true;
                synchronized (this) {
                    if (notification != null) send(notification);
                    finishLogin(0, null);
                }
                IMEventManager.post(new ConnectStatusEvent(true));
            }
            case "message" -> V2TIMManager.getMessageManager().onServerMessage(GSON.fromJson(f.get("message"), Message.class),
                    f.get("to").getAsString());
            case "event" -> onEvent(f.get("event").getAsString(), f.get("to").getAsString(), f.get("data").toString());
            case "response" -> MessageCenter.getInstance().onResponse(f.get("reqId").getAsLong(),
                    f.get("code").getAsInt(), f.has("body") ? f.get("body").getAsString() : "");
            default -> Log.w(TAG, "unknown frame " + f);
        }
    }

    private void onEvent(String event, String toImUserId, String data) {
        int tenantId = tenantOf(toImUserId);
        switch (event) {
            case "telephone" -> {
                TelephoneMessage m = GSON.fromJson(data, TelephoneMessage.class);
                if (m.customContentBean == null && m.customContent != null && !m.customContent.isEmpty()) {
                    m.customContentBean = GSON.fromJson(m.customContent, TelephoneMessage.CustomContentBean.class);
                }
                IMEventManager.post(new TelephoneC2CCallInEvent(m, tenantId));
            }
            case "groupCallIn" -> IMEventManager.post(new GroupCallInEvent(system(data, tenantId), tenantId));
            case "groupCallEnd" -> IMEventManager.post(new GroupCallEndEvent(system(data, tenantId)));
            case "meetingCallIn" -> IMEventManager.post(new MeetingCallInEvent(system(data, tenantId), tenantId));
            case "meetingCallEnd" -> IMEventManager.post(new MeetingCallEndEvent(system(data, tenantId), tenantId));
            case "systemNotification" -> IMEventManager.post(new SystemNotificationEvent(system(data, tenantId)));
            case "userChange" -> IMEventManager.post(new UserChangeEvent(GSON.fromJson(data, UserChangeBean.class)));
            case "waterMark" -> IMEventManager.post(new WaterMarkEvent());
            case "approveNode" -> {
                JsonObject node = JsonParser.parseString(data).getAsJsonObject();
                MessageCenter.putApproveNode(node.get("recordId").getAsString() + "_" + node.get("nodeId").getAsString(),
                        new ApproveNodeMapValueBean(node.get("messageId").getAsLong(), node.get("taged").getAsInt()));
                IMEventManager.post(new ApproveNodeEvent());
            }
            case "groupAnnouncement", "messagePinned", "messagePinnedRefresh" ->
                    V2TIMManager.getMessageManager().onServerGroupEvent(event, JsonParser.parseString(data).getAsJsonObject());
            case "messageDelete" -> {
                SystemMessageBean notice = system(data, tenantId);
                IMEventManager.post(new GroupMessageDeleteEvent(notice, new MessageBean(notice.groupId, toImUserId, 0, data)));
            }
            default -> Log.w(TAG, "unknown event " + event);
        }
    }

    private static SystemMessageBean system(String data, int tenantId) {
        SystemMessageBean bean = GSON.fromJson(data, SystemMessageBean.class);
        bean.myTenantId = tenantId;
        return bean;
    }
}
