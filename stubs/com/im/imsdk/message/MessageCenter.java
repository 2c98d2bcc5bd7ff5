// Stand-in for the IM SDK (com.im.imsdk): the requests sent to the IM server that await its
// answer. Each gets a reqId; the server's "response" frame completes it (on the main thread).
// cancelAllMessage() fails every pending one (also done when the socket closes).
// It also keeps the approvals' states: approveNodeMap, "<recordId>_<nodeId>" -> how the node was
// handled (taged: 1 agreed, 2 rejected, 3 signature added, 4 forwarded) by the notice of messageId;
// approveOverMap, recordId -> the status of a flow instance that is over (1 revoked).
package com.im.imsdk.message;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.im.imsdk.manger.BaseManager;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static final Map<String, List<ApproveNodeMapValueBean>> approveNodeMap = new ConcurrentHashMap<>();
    public static final Map<String, Integer> approveOverMap = new ConcurrentHashMap<>();
    private final Map<Long, Reply> pending = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    /** SDK-internal: the answer to a request (code 200 = done; below 0 = not sent or cancelled). */
    public interface Reply {
        void onReply(int code, String body);
    }

    private MessageCenter() {}

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    /** Keeps how the node key ("<recordId>_<nodeId>") was handled. */
    public static void putApproveNode(String key, ApproveNodeMapValueBean bean) {
        approveNodeMap.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(bean);
    }

    /** SDK-internal: sends frame with a new reqId; reply gets the server's answer. */
    public void request(JsonObject frame, Reply reply) {
        long id = nextId.incrementAndGet();
        frame.addProperty("reqId", id);
        pending.put(id, reply);
        if (!BaseManager.getInstance().send(frame) && pending.remove(id) != null) {
            MAIN.post(() -> reply.onReply(-1, "IM socket not connected"));
        }
    }

    /** SDK-internal: the server answered request reqId. */
    public void onResponse(long reqId, int code, String body) {
        Reply reply = pending.remove(reqId);
        if (reply != null) MAIN.post(() -> reply.onReply(code, body));
    }

    public void cancelAllMessage() {
        for (Long id : pending.keySet()) {
            Reply reply = pending.remove(id);
            if (reply != null) MAIN.post(() -> reply.onReply(-2, "cancelled"));
        }
    }
}
