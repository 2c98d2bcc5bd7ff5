// Stand-in for the IM SDK (com.im.imsdk): the requests sent to the IM server that await its
// answer. Each gets a reqId; the server's "response" frame completes it (on the main thread).
// cancelAllMessage() fails every pending one (also done when the socket closes).
package com.im.imsdk.message;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.im.imsdk.manger.BaseManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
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
