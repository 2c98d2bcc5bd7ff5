// Stand-in for the IM SDK (com.im.imsdk): told, during the message sync after login, about each
// group whose messages were synced (count = its unread messages).
package com.im.imsdk.listener;

public interface SyncMessageListener {
    void syncMessageSuccess(String groupId, int count);
}
