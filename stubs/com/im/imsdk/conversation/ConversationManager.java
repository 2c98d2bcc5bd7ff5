// Stand-in for the IM SDK (com.im.imsdk): the conversations of the signed-in user, in memory,
// keyed "<groupID>_<tenantId>". New and changed conversations are told to the conversation
// listeners; conversations the app creates are also kept by the IM server.
package com.im.imsdk.conversation;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.im.imsdk.bean.GroupKey;
import com.im.imsdk.manger.BaseManager;
import com.im.imsdk.v1.V2TIMManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Map<String, Conversation> mapConversation = new ConcurrentHashMap<>();

    public interface CreateCallback {
        void onCreated(Conversation conversation);
    }

    private ConversationManager() {}

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    private static String key(String groupID, int tenantId) {
        return groupID + "_" + tenantId;
    }

    public Conversation getConversation(String groupID, int tenantId) {
        return mapConversation.get(key(groupID, tenantId));
    }

    /** Creates the conversation of groupKey (or updates the one there is) and hands it to callback. */
    public void createConversation(GroupKey groupKey, String groupName, String groupFaceUrl, int groupType,
                                   String leadId, boolean externalGroup, Integer groupStatus,
                                   CreateCallback callback) {
        Conversation conversation = getConversation(groupKey.groupId, groupKey.tenantId);
        boolean isNew = conversation == null;
        if (isNew) conversation = new Conversation(groupKey.groupId, groupKey.tenantId, groupType);
        conversation.setGroupName(groupName);
        conversation.setGroupFaceUrl(groupFaceUrl);
        conversation.setLeadId(leadId);
        conversation.setExternalGroup(externalGroup);
        if (groupStatus != null) conversation.setGroupStatus(groupStatus);
        refreshConversationList(conversation, isNew);
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "createConversation");
        frame.add("conversation", new Gson().toJsonTree(conversation));
        BaseManager.getInstance().send(frame);
        Conversation created = conversation;
        if (callback != null) MAIN.post(() -> callback.onCreated(created));
    }

    /** Stores the conversation and tells the listeners it is new (isNew) or changed. */
    public void refreshConversationList(Conversation conversation, boolean isNew) {
        mapConversation.put(key(conversation.getGroupID(), conversation.getTenantId()), conversation);
        V2TIMManager.getConversationManager().notifyConversation(conversation, isNew);
    }

    /** SDK-internal: a conversation sent by the IM server (at sync or when it appears or changes). */
    public void onServerConversation(Conversation fromServer) {
        Conversation known = getConversation(fromServer.getGroupID(), fromServer.getTenantId());
        if (known == null) {
            refreshConversationList(fromServer, true);
        } else {
            known.copyFrom(fromServer);
            refreshConversationList(known, false);
        }
    }
}
