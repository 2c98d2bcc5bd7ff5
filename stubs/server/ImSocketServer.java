// Stand-in for the IM server the app's IM SDK talks to (the real one can't be had): a WebSocket
// server on 127.0.0.1 with a plain JSON protocol, all state in memory. Each frame is a JSON object
// with a "type".
//   client -> server
//     login              {token, imUserIds[]}   any non-empty token is accepted as the user whose id
//                        is the token; the connection also stands for the listed IM user ids
//                        -> loginResult {code 0, userId, time (the server's, ms)} | {code 401, msg}
//     sync               -> one "conversation" frame per conversation of the user, then syncFinished
//     createConversation {conversation}          the server keeps it for the user
//     setNotification    {pushId, extras[]}      the user's push registration
//   client -> server, answered by response {reqId, code, body}
//     deleteConversation {reqId, groupID, tenantId}
//     getUserCallStatus  {reqId}                 body: JSON array of the calls whose receiverId is one
//                                                of the connection's ids
//     http               {reqId, method, path, body}   the SDK's HTTP-style API:
//                        GET  <imUserId>/group/<groupID>  -> the conversation of that group (groupName …)
//                        POST <imUserId>/usercallstatus   -> keeps body as that user's call record
//                             (userId = <imUserId>, callTime = now unless given; replaces the record
//                             of the same channelName)
//                             and ends the wait of a call of that channel for <imUserId>
//                        GET  <imUserId>/usercallstatus   -> the records whose receiverId is <imUserId>
//                        POST <imUserId>/telephone {fromId, receiver, groupId, timestamp, customContent}
//                             -> relays the call signal as a telephone event to the receiver and to the
//                             sender's other connections; a call (customContent type 0) is kept as a
//                             record {channelName, channelType, callTime, userId, receiverId} until a
//                             later signal of its channel (cancel, answer …) ends it
//                        POST <imUserId>/message  {groupId, tenantId, …} -> the message with its sender
//                             and time, when the user has that conversation (kept as sendGroupMessage)
//                        GET  <imUserId>/group/<groupID>/message -> the group's messages, oldest first
//                             (without deleted ones and self-destructed ones whose endTime passed)
//                        GET  <imUserId>/group/<groupID>/pinned  -> its pinned messages, newest pin first
//                        POST <imUserId>/group/<groupID>/read    -> the user read the group's messages: its
//                             conversation's unreadCount goes back to 0 and is sent to the user
//                        POST <imUserId>/collect  {message, collect}  -> collect true adds a copy of the
//                             message to the user's collected messages, false takes out the one of its msgId
//                        GET  <imUserId>/collect  -> the user's collected messages, the last collected first
//   server -> client
//     conversation {conversation}   at sync, and when addConversation() adds or changes one
//     syncFinished
//     event {event, to, data}       event: telephone | groupCallIn | groupCallEnd | meetingCallIn |
//                                   meetingCallEnd | systemNotification | userChange | waterMark |
//                                   approveNode {messageId, recordId, nodeId, taged} |
//                                   groupAnnouncement {groupId, messageId, announcement} (announce) |
//                                   messagePinned {groupId, messageId, isAdd} (pinMessage) |
//                                   messagePinnedRefresh {groupId} | messageDelete {groupId, messageIds}
//                                   (deleteMessages);
//                                   to: the id it was pushed to (pushEvent)
//     message {to, message}         a new message of a group of the user (sendGroupMessage)
// A conversation is {groupID, tenantId, groupName, groupFaceUrl, groupType, leadId, externalGroup,
// pinned, groupStatus, unreadCount, lastMessage, lastMessageTime}: the last two are the summary (text)
// and time (ms) of the newest message. A message is {msgId, groupID, tenantId, sender, time, msgType,
// text, content, businessID, selfDestruct, endTime, announcement, revoked, deleted}; one sent with
// quoteMsgId replies to that message and goes out with it as quoteMessage, as it stands then.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ImSocketServer extends WebSocketServer {
    /** user id -> "<groupID>_<tenantId>" -> conversation */
    private final Map<String, Map<String, JsonObject>> conversations = new ConcurrentHashMap<>();
    private final List<JsonObject> callRecords = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> pushRegistrations = new ConcurrentHashMap<>();
    /** "<groupID>_<tenantId>" -> its messages, oldest first; and its pinned message ids, newest first */
    private final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    private final Map<String, List<Long>> pins = new ConcurrentHashMap<>();
    private final AtomicLong nextMsgId = new AtomicLong(1000);
    /** user id -> the messages the user collected, the last collected first */
    private final Map<String, List<JsonObject>> collects = new ConcurrentHashMap<>();

    public ImSocketServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** Sends an event to every connection of userId; returns how many connections got it. */
    public int pushEvent(String userId, String event, String dataJson) {
        JsonObject frame = frame("event");
        frame.addProperty("event", event);
        frame.addProperty("to", userId);
        frame.add("data", JsonParser.parseString(dataJson));
        return sendTo(userId, frame);
    }

    /** Keeps a conversation for userId and sends it to the user's connections (new or changed). */
    public void addConversation(String userId, String conversationJson) {
        JsonObject conversation = JsonParser.parseString(conversationJson).getAsJsonObject();
        store(userId, conversation);
        JsonObject frame = frame("conversation");
        frame.add("conversation", conversation);
        sendTo(userId, frame);
    }

    /**
     * Keeps a message that senderId sends to the group {groupID (or groupId), tenantId} of the
     * message, with its id, sender and time (now unless given), and pushes it to every member's
     * connections; each member's conversation gets it as lastMessage (its text) and
     * lastMessageTime, and counts it unread for each member but the sender. Null when the sender
     * is not in that group.
     */
    public JsonObject sendGroupMessage(String senderId, String messageJson) {
        JsonObject message = JsonParser.parseString(messageJson).getAsJsonObject();
        if (!message.has("groupID") && message.has("groupId")) message.add("groupID", message.get("groupId"));
        if (!message.has("groupID") || !message.has("tenantId")) return null;
        String key = message.get("groupID").getAsString() + "_" + message.get("tenantId").getAsInt();
        if (!conversations.getOrDefault(senderId, Map.of()).containsKey(key)) return null;
        message.addProperty("msgId", nextMsgId.incrementAndGet());
        message.addProperty("sender", senderId);
        if (!message.has("time")) message.addProperty("time", System.currentTimeMillis());
        messages.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(message);
        for (Map.Entry<String, Map<String, JsonObject>> member : conversations.entrySet()) {
            JsonObject conversation = member.getValue().get(key);
            if (conversation == null) continue;
            conversation.add("lastMessage", message.get("text"));
            conversation.add("lastMessageTime", message.get("time"));
            if (!member.getKey().equals(senderId)) {
                conversation.addProperty("unreadCount", (conversation.has("unreadCount") ? conversation.get("unreadCount").getAsInt() : 0) + 1);
            }
            JsonObject frame = frame("message");
            frame.addProperty("to", member.getKey());
            frame.add("message", withQuote(key, message));
            sendTo(member.getKey(), frame);
            addConversation(member.getKey(), conversation.toString());
        }
        return withQuote(key, message);
    }

    /** A new message id, for a notice that travels as an event (approveNode). */
    public long newMsgId() {
        return nextMsgId.incrementAndGet();
    }


    /** The message with the message it quotes (quoteMsgId) as quoteMessage. */
    private JsonObject withQuote(String key, JsonObject message) {
        if (!message.has("quoteMsgId")) return message;
        JsonObject copy = message.deepCopy();
        find(key, message.get("quoteMsgId").getAsLong()).ifPresent(q -> copy.add("quoteMessage", q));
        return copy;
    }

    private java.util.Optional<JsonObject> find(String key, long msgId) {
        return messages.getOrDefault(key, List.of()).stream().filter(m -> m.get("msgId").getAsLong() == msgId).findFirst();
    }

    /** Sends an event to every member of the group key ("<groupID>_<tenantId>"). */
    private void pushToMembers(String key, String event, JsonObject data) {
        for (Map.Entry<String, Map<String, JsonObject>> member : conversations.entrySet()) {
            if (member.getValue().containsKey(key)) pushEvent(member.getKey(), event, data.toString());
        }
    }

    private static JsonObject groupData(String groupID) {
        JsonObject data = new JsonObject();
        data.addProperty("groupId", groupID);
        return data;
    }

    /** Makes a message of the group its announcement and tells the members. */
    public void announce(String groupID, int tenantId, long msgId) {
        JsonObject data = groupData(groupID);
        data.addProperty("messageId", String.valueOf(msgId));
        data.addProperty("announcement", 1);
        pushToMembers(groupID + "_" + tenantId, "groupAnnouncement", data);
    }

    /** Its sender revoked a message of the group. */
    public void revokeMessage(String groupID, int tenantId, long msgId) {
        find(groupID + "_" + tenantId, msgId).ifPresent(m -> m.addProperty("revoked", true));
    }

    /**
     * Deletes messages of the group for all: they leave its history and pins (the members are
     * told to read the pins again), each member's conversation shows the newest message left, and
     * the members get the deletion notice.
     */
    public void deleteMessages(String groupID, int tenantId, List<Long> msgIds) {
        String key = groupID + "_" + tenantId;
        msgIds.forEach(id -> find(key, id).ifPresent(m -> m.addProperty("deleted", true)));
        if (pins.getOrDefault(key, new ArrayList<>()).removeAll(msgIds)) pushToMembers(key, "messagePinnedRefresh", groupData(groupID));
        JsonObject last = null;
        for (JsonObject m : messages.getOrDefault(key, List.of())) if (!m.has("deleted")) last = m;
        for (Map.Entry<String, Map<String, JsonObject>> member : conversations.entrySet()) {
            JsonObject conversation = member.getValue().get(key);
            if (conversation == null) continue;
            conversation.add("lastMessage", last == null ? null : last.get("text"));
            conversation.add("lastMessageTime", last == null ? null : last.get("time"));
            addConversation(member.getKey(), conversation.toString());
        }
        JsonObject notice = groupData(groupID);
        notice.add("messageIds", new com.google.gson.Gson().toJsonTree(msgIds));
        pushToMembers(key, "messageDelete", notice);
    }

    /** Pins (add) or unpins a message of the group, a pin the newest one, and tells the members. */
    public void pinMessage(String groupID, int tenantId, long msgId, boolean add) {
        List<Long> list = pins.computeIfAbsent(groupID + "_" + tenantId, k -> new CopyOnWriteArrayList<>());
        list.remove(msgId);
        if (add) list.add(0, msgId);
        JsonObject data = groupData(groupID);
        data.addProperty("messageId", msgId);
        data.addProperty("isAdd", add);
        pushToMembers(groupID + "_" + tenantId, "messagePinned", data);
    }

    /**
     * Adds a copy of the message (an id given unless it has one) to userId's collected messages,
     * or (collect false) takes out the one of its msgId.
     */
    public void collectMessage(String userId, String messageJson, boolean collect) {
        JsonObject message = JsonParser.parseString(messageJson).getAsJsonObject();
        if (!message.has("msgId")) message.addProperty("msgId", nextMsgId.incrementAndGet());
        List<JsonObject> list = collects.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        list.removeIf(m -> m.get("msgId").getAsLong() == message.get("msgId").getAsLong());
        if (collect) list.add(0, message);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject f = JsonParser.parseString(text).getAsJsonObject();
        String type = f.get("type").getAsString();
        if (type.equals("login")) {
            login(conn, f);
            return;
        }
        List<String> ids = conn.getAttachment();
        if (ids == null) {
            conn.send(loginResult(401, "not signed in").toString());
            return;
        }
        switch (type) {
            case "sync" -> {
                for (JsonObject c : conversationsOf(ids)) {
                    JsonObject frame = frame("conversation");
                    frame.add("conversation", c);
                    conn.send(frame.toString());
                }
                conn.send(frame("syncFinished").toString());
            }
            case "createConversation" -> store(ids.get(0), f.getAsJsonObject("conversation"));
            case "setNotification" -> pushRegistrations.put(ids.get(0), f);
            case "deleteConversation" -> {
                String key = f.get("groupID").getAsString() + "_" + f.get("tenantId").getAsInt();
                for (String id : ids) conversations.getOrDefault(id, new LinkedHashMap<>()).remove(key);
                respond(conn, f, 200, "{}");
            }
            case "getUserCallStatus" -> respond(conn, f, 200, callsTo(ids).toString());
            case "http" -> http(conn, f, ids);
            default -> respond(conn, f, 400, "unknown type " + type);
        }
    }

    private void login(WebSocket conn, JsonObject f) {
        String token = f.has("token") && !f.get("token").isJsonNull() ? f.get("token").getAsString() : "";
        if (token.isEmpty()) {
            conn.send(loginResult(401, "empty token").toString());
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(token);
        if (f.has("imUserIds")) {
            for (JsonElement id : f.getAsJsonArray("imUserIds")) {
                if (!ids.contains(id.getAsString())) ids.add(id.getAsString());
            }
        }
        conn.setAttachment(ids);
        JsonObject result = loginResult(0, null);
        result.addProperty("userId", token);
        result.addProperty("time", System.currentTimeMillis());
        conn.send(result.toString());
    }

    private void http(WebSocket conn, JsonObject f, List<String> ids) {
        String method = f.get("method").getAsString();
        String[] path = f.get("path").getAsString().replaceFirst("^/+", "").split("/");
        if (path.length < 2 || !ids.contains(path[0])) {
            respond(conn, f, 403, "not this user's path");
        } else if (path.length >= 3 && path[1].equals("group") && (method.equals("GET") || path.length == 4 && path[3].equals("read"))) {
            JsonObject group = null;
            for (JsonObject c : conversations.getOrDefault(path[0], Map.of()).values()) {
                if (c.get("groupID").getAsString().equals(path[2])) group = c;
            }
            if (group == null) respond(conn, f, 404, "no group " + path[2]);
            else if (path.length == 3) respond(conn, f, 200, group.toString());
            else if (path[3].equals("read")) {
                group.addProperty("unreadCount", 0);
                addConversation(path[0], group.toString());
                respond(conn, f, 200, "{}");
            }
            else respond(conn, f, 200, groupMessages(group, path[3].equals("pinned")).toString());
        } else if (path.length == 2 && path[1].equals("collect") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            collects.getOrDefault(path[0], List.of()).forEach(list::add);
            respond(conn, f, 200, list.toString());
        } else if (path.length == 2 && path[1].equals("collect") && method.equals("POST")) {
            JsonObject body = f.getAsJsonObject("body");
            collectMessage(path[0], body.get("message").toString(), body.get("collect").getAsBoolean());
            respond(conn, f, 200, "{}");
        } else if (path.length == 2 && path[1].equals("usercallstatus") && method.equals("GET")) {
            respond(conn, f, 200, callsTo(List.of(path[0])).toString());
        } else if (path.length == 2 && path[1].equals("usercallstatus") && method.equals("POST")) {
            JsonObject record = f.has("body") ? f.getAsJsonObject("body").deepCopy() : new JsonObject();
            record.addProperty("userId", path[0]);
            if (!record.has("callTime")) record.addProperty("callTime", System.currentTimeMillis());
            String channel = record.has("channelName") ? record.get("channelName").getAsString() : "";
            callRecords.removeIf(r -> r.get("userId").getAsString().equals(path[0])
                    && channel.equals(r.has("channelName") ? r.get("channelName").getAsString() : ""));
            callRecords.add(record);
            callRecords.removeIf(r -> path[0].equals(str(r, "receiverId")) && channel.equals(str(r, "channelName")));
            respond(conn, f, 200, "{}");
        } else if (path.length == 2 && path[1].equals("telephone") && method.equals("POST")) {
            JsonObject signal = f.getAsJsonObject("body");
            String channel = str(signal, "groupId");
            JsonObject content = JsonParser.parseString(str(signal, "customContent")).getAsJsonObject();
            callRecords.removeIf(r -> channel.equals(str(r, "channelName")) && r.has("receiverId"));
            if (content.get("type").getAsInt() == 0) {
                JsonObject call = new JsonObject();
                call.addProperty("channelName", channel);
                call.add("channelType", content.get("channelType"));
                call.add("callTime", signal.get("timestamp"));
                call.add("userId", signal.get("fromId"));
                call.add("receiverId", signal.get("receiver"));
                callRecords.add(call);
            }
            JsonObject frame = frame("event");
            frame.addProperty("event", "telephone");
            frame.add("data", signal);
            for (String to : List.of(str(signal, "receiver"), path[0])) {
                frame.addProperty("to", to);
                for (WebSocket other : getConnections()) {
                    List<String> otherIds = other.getAttachment();
                    if (other != conn && otherIds != null && otherIds.contains(to) && other.isOpen()) other.send(frame.toString());
                }
            }
            respond(conn, f, 200, "{}");
        } else if (path.length == 2 && path[1].equals("message") && method.equals("POST")) {
            JsonObject message = f.has("body") ? f.getAsJsonObject("body").deepCopy() : new JsonObject();
            String key = message.has("groupId") && message.has("tenantId")
                    ? message.get("groupId").getAsString() + "_" + message.get("tenantId").getAsInt() : "";
            if (!conversations.getOrDefault(path[0], Map.of()).containsKey(key)) {
                respond(conn, f, 404, "no conversation " + key);
                return;
            }
            respond(conn, f, 200, sendGroupMessage(path[0], message.toString()).toString());
        } else {
            respond(conn, f, 404, "no such path");
        }
    }

    /** The group's messages, oldest first; or (pinned) its pinned ones, newest pin first. */
    private JsonArray groupMessages(JsonObject group, boolean pinned) {
        String key = group.get("groupID").getAsString() + "_" + group.get("tenantId").getAsInt();
        List<JsonObject> all = messages.getOrDefault(key, List.of());
        JsonArray list = new JsonArray();
        if (!pinned) {
            long now = System.currentTimeMillis();
            all.stream().filter(m -> !m.has("deleted") && !(m.has("endTime") && m.get("endTime").getAsLong() > 0
                    && m.get("endTime").getAsLong() <= now)).forEach(m -> list.add(withQuote(key, m)));
            return list;
        }
        for (long id : pins.getOrDefault(key, List.of())) find(key, id).ifPresent(list::add);
        return list;
    }

    /** The calls and call states the server keeps, for tests. */
    public List<JsonObject> callRecords() {
        return callRecords;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonArray callsTo(List<String> ids) {
        JsonArray calls = new JsonArray();
        for (JsonObject r : callRecords) {
            if (r.has("receiverId") && ids.contains(r.get("receiverId").getAsString())) calls.add(r);
        }
        return calls;
    }

    private void store(String userId, JsonObject conversation) {
        String key = conversation.get("groupID").getAsString() + "_" + conversation.get("tenantId").getAsInt();
        conversations.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(key, conversation);
    }

    private List<JsonObject> conversationsOf(List<String> ids) {
        Map<String, JsonObject> all = new LinkedHashMap<>();
        for (String id : ids) all.putAll(conversations.getOrDefault(id, Map.of()));
        return new ArrayList<>(all.values());
    }

    private int sendTo(String userId, JsonObject frame) {
        int sent = 0;
        for (WebSocket conn : getConnections()) {
            List<String> ids = conn.getAttachment();
            if (ids != null && ids.contains(userId) && conn.isOpen()) {
                conn.send(frame.toString());
                sent++;
            }
        }
        return sent;
    }

    private static void respond(WebSocket conn, JsonObject request, int code, String body) {
        JsonObject response = frame("response");
        response.add("reqId", request.get("reqId"));
        response.addProperty("code", code);
        response.addProperty("body", body);
        conn.send(response.toString());
    }

    private static JsonObject loginResult(int code, String msg) {
        JsonObject result = frame("loginResult");
        result.addProperty("code", code);
        if (msg != null) result.addProperty("msg", msg);
        return result;
    }

    private static JsonObject frame(String type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        return frame;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {}

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {}

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.err.println("ImSocketServer: " + e);
    }

    @Override
    public void onStart() {}
}
