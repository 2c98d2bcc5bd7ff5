// Stand-in for the IM SDK (com.im.imsdk): what the IM server tells of a group's announcement and
// pinned messages (V2TIMMessageManager.addGroupAnnouncementListener); called on the main thread.
package com.im.imsdk.message;

public interface GroupAnnouncementListener {
    /** Message messageId of the group became its announcement. */
    void onGroupAnnouncement(String groupId, String messageId, int announcement);

    /** A new message that is the group's announcement. */
    void onGroupAnnouncement(Message message);

    /** A message was pinned (isAdd) or unpinned. */
    void onMessagePinned(PinnedMessageBean pinnedMessageBean, boolean isAdd);

    /** The group's pinned messages changed as a whole: read them again. */
    void onMessagePinnedRefresh(String groupId);
}
