// Stand-in for tuicore's TUICore (not served): the event bus between the chat components. An event
// (key, subKey) goes to the notifications registered for it, on the caller's thread.
package com.tencent.qcloud.tuicore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TUICore {
    public interface Notification {
        void onNotifyEvent(String key, String subKey, Map<String, Object> param);
    }

    private static final Map<String, List<Notification>> NOTIFICATIONS = new ConcurrentHashMap<>();

    private TUICore() {}

    public static void registerEvent(String key, String subKey, Notification notification) {
        NOTIFICATIONS.computeIfAbsent(key + "/" + subKey, k -> new CopyOnWriteArrayList<>()).add(notification);
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        for (Notification notification : NOTIFICATIONS.getOrDefault(key + "/" + subKey, List.of())) {
            notification.onNotifyEvent(key, subKey, param);
        }
    }
}
