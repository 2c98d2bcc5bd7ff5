package com.tencent.qcloud.tuikit.tuichat.ui.page;

import com.im.imsdk.db.GroupMessageDbController;
import com.im.imsdk.entitys.MessageBean;
import com.im.imsdk.mapping.MessageMapping;
import com.im.imsdk.message.GroupAnnouncementListener;
import com.im.imsdk.message.Message;
import com.im.imsdk.message.PinnedMessageBean;
import com.im.imsdk.v1.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

import u7.m_2;

/**
 * Group announcement and pin listener bound to one TUIGroupChatFragment. Every callback does
 * nothing when no chat info is set or when the event's group differs from the open chat's group.
 */
class TUIGroupChatFragment$1 implements GroupAnnouncementListener {
   final TUIGroupChatFragment this$0;

   public void onGroupAnnouncement(String groupId, String messageId, int announcement) {
      if (this.this$0.getChatInfo() != null && this.this$0.getChatInfo().getGroupId().equals(groupId)) {
         m_2.b(() -> {
            // messageId must be a decimal string, or Long.parseLong throws NumberFormatException.
            // A message missing from the local store shows no tip.
            MessageBean bean = GroupMessageDbController.getInstance().searchMessageById(groupId, this.this$0.getChatInfo().getMyImUserId(), Long.parseLong(messageId));
            if (bean != null) {
               Message tMessage = MessageMapping.getTMessage(bean);
               this.this$0.showGroupAnnouncementTip(tMessage);
            }

         });
      }

   }

   public void onGroupAnnouncement(Message message) {
      if (this.this$0.getChatInfo() != null && this.this$0.getChatInfo().getGroupId().equals(message.getGroupID())) {
         m_2.b(() -> {
            this.this$0.showGroupAnnouncementTip(message);
         });
      }

   }

   public TUIGroupChatFragment$1(final TUIGroupChatFragment fragment) {
      this.this$0 = fragment;
   }

   public void onMessagePinned(PinnedMessageBean pinnedMessageBean, boolean isAdd) {
      if (this.this$0.getChatInfo() != null && this.this$0.getChatInfo().getGroupId().equals(pinnedMessageBean.getGroupId())) {
         m_2.b(() -> {
            if (isAdd) {
               MessageBean bean = GroupMessageDbController.getInstance().searchMessageById(pinnedMessageBean.getGroupId(), this.this$0.getChatInfo().getMyImUserId(), pinnedMessageBean.getMessageId());
               if (bean != null) {
                  Message tMessage = MessageMapping.getTMessage(bean);
                  V2TIMMessage v2Message = new V2TIMMessage();
                  v2Message.setMessage(tMessage);
                  TUIMessageBean messageBean = ChatMessageParser.parseMessage(v2Message);
                  // New pins go to the front, so index 0 is the newest entry and is the one the
                  // tip shows.
                  this.this$0.presenter.pinnedMessageInfoList.add(0, messageBean);
                  this.this$0.showGroupPinTip(messageBean);
               }
            } else {
               // Pinned ids are kept as strings, so the numeric message id is turned into a string
               // before comparing. Every entry matching both the group and the id is removed.
               this.this$0.presenter.pinnedMessageInfoList.removeIf((pinned) -> {
                  return pinned.getGroupId().equals(pinnedMessageBean.getGroupId()) && pinned.getId().equals(pinnedMessageBean.getMessageId() + "");
               });
               // After a removal, the tip falls back to the next pinned entry, or receives null
               // when none remain.
               if (!this.this$0.presenter.pinnedMessageInfoList.isEmpty()) {
                  this.this$0.showGroupPinTip(this.this$0.presenter.pinnedMessageInfoList.get(0));
               } else {
                  this.this$0.showGroupPinTip(null);
               }
            }

            // Runs for both adds and removals, including an add whose message was not found
            // locally.
            this.this$0.presenter.updateMessagePinChanged(pinnedMessageBean.getMessageId().toString(), isAdd);
            this.this$0.notifyPinnedMessageChanged();
         });
      }

   }

   public void onMessagePinnedRefresh(String groupId) {
      if (this.this$0.getChatInfo() != null && this.this$0.getChatInfo().getGroupId().equals(groupId)) {
         // Reloads the whole pinned list instead of patching it. The result arrives in the nested
         // callback.
         this.this$0.presenter.loadPinnedMessageList(this.this$0.getChatInfo().getGroupId(), this.this$0.getChatInfo().getMyImUserId(), new TUIGroupChatFragment$1$1(this));
      }

   }
}
