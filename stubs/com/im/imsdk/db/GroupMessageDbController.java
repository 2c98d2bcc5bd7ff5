// Stand-in for the IM SDK (com.im.imsdk): the device's store of group messages, in memory, keyed by
// group, receiving IM user id and message id. The SDK keeps each message it loads or receives.
package com.im.imsdk.db;

import com.google.gson.Gson;
import com.im.imsdk.entitys.MessageBean;
import com.im.imsdk.message.Message;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GroupMessageDbController {
    private static final GroupMessageDbController INSTANCE = new GroupMessageDbController();
    private final Map<String, MessageBean> messages = new ConcurrentHashMap<>();

    private GroupMessageDbController() {}

    public static GroupMessageDbController getInstance() {
        return INSTANCE;
    }

    private static String key(String groupId, String receiver, long msgId) {
        return groupId + "_" + receiver + "_" + msgId;
    }

    /** The stored message, or null when the device does not have it. */
    public MessageBean searchMessageById(String groupId, String receiver, long msgId) {
        return messages.get(key(groupId, receiver, msgId));
    }

    /** SDK-internal: keeps a message that receiver got. */
    public void save(String receiver, Message message) {
        messages.put(key(message.getGroupID(), receiver, message.getMsgId()),
                new MessageBean(message.getGroupID(), receiver, message.getMsgId(), new Gson().toJson(message)));
    }

    /** SDK-internal: forgets a message. */
    public void delete(String groupId, String receiver, long msgId) {
        messages.remove(key(groupId, receiver, msgId));
    }
}
