// Stand-in for the IM SDK (com.im.imsdk): keeps the conversation listeners and deletes
// conversations (locally, telling the listeners, and on the IM server when asked to).
package com.im.imsdk.v1;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.im.imsdk.conversation.Conversation;
import com.im.imsdk.conversation.ConversationManager;
import com.im.imsdk.message.MessageCenter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {}

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** Removes the conversation here; with deleteOnServer the IM server forgets it too. */
    public void deleteConversation(String groupID, int tenantId, boolean deleteOnServer, V2TIMCallback callback) {
        Conversation conversation = ConversationManager.getInstance().getConversation(groupID, tenantId);
        if (conversation != null) {
            ConversationManager.getInstance().mapConversation.values().remove(conversation);
            List<String> deleted = Collections.singletonList(groupID);
            MAIN.post(() -> {
                for (V2TIMConversationListener listener : listeners) listener.onConversationDeleted(deleted);
            });
        }
        if (!deleteOnServer) {
            if (callback != null) MAIN.post(callback::onSuccess);
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "deleteConversation");
        frame.addProperty("groupID", groupID);
        frame.addProperty("tenantId", tenantId);
        MessageCenter.getInstance().request(frame, (code, body) -> {
            if (callback == null) return;
            if (code == 200) callback.onSuccess();
            else callback.onError(code, body);
        });
    }

    /** SDK-internal: tells the listeners (on the main thread) that a conversation is new or changed. */
    public void notifyConversation(Conversation conversation, boolean isNew) {
        List<V2TIMConversation> list = Collections.singletonList(new V2TIMConversation(conversation));
        MAIN.post(() -> {
            for (V2TIMConversationListener listener : listeners) {
                if (isNew) listener.onNewConversation(list);
                else listener.onConversationChanged(list);
            }
        });
    }
}
