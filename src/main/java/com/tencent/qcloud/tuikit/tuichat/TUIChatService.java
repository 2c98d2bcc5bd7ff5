/*
 * Maps each chat message type number to four classes: the bean a message is read into, the holder
 * that draws it, and the quote bean and quote view that a reply to it shows. The table is filled
 * once in the static initializer and afterwards only read through getMessageType, which falls back
 * to the text entry for any number it lacks. createHolder, createReplyQuoteBean and
 * createReplyQuoteView build fresh instances of those classes by reflection, so each listed class
 * needs the matching public constructor. The same initializer subscribes to the self-destruct end
 * event and deletes the named message through the message manager.
 */
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.steadywork.app.App;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AnnouncementMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalCopyMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalRejectMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalReminderMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AttendanceReminderMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CalendarPermissionChangeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CalendarShareMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CloudMessageBean;
import com.im.imsdk.v1.V2TIMCallback;
import com.im.imsdk.v1.V2TIMManager;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomContentMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.MeetingRoomMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ScheduleChangeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ScheduleMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareApprovalMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCalendarMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCloudMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareEmailMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareMeetingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareNoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareSchedulerMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.AnnouncementMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ApprovalMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ApprovalReminderMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.AttendanceReminderMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.CalendarPermissionChangeMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.CalendarShareMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.CloudMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.AttachmentTextReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareApprovalReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareCalendarReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareCloudReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareEmailReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareMeetingReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareNoticeReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareSchedulerReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.AttachmentTextReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.ShareApprovalReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.ShareCalendarReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.ShareCloudReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.ShareEmailReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.ShareMeetingReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.ShareNoticeReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.ShareSchedulerReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.CustomContentEmojiMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MeetingRoomMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageBaseHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ScheduleChangeMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ScheduleMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ShareApprovalMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ShareCalendarMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ShareCloudMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ShareEmailMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ShareMeetingMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ShareNoticeMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ShareScheduleMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.TextMessageHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import u7.LogUtil;

/**
 * The chat module's entry: its context, and the one map of the message types (Message.msgType)
 * to the bean a message is read into and the holder that draws it, and the quote bean and view a
 * reply to it shows (a text's by default). A type without an entry is shown as text. A
 * self-destructed message leaves the device's store.
 */
public class TUIChatService {
    /**
     * These are compile-time constants, copied into the code that reads them. Reading one does not
     * initialize this class, so on its own it neither fills TYPES nor registers the self-destruct
     * listener; that happens only when a static method runs.
     */
    public static final int MSG_TYPE_TEXT = 1;
    /** A picture or a video: its content's url is the file (drawn as text). */
    public static final int MSG_TYPE_IMAGE = 3;
    /**
     * Video and file, like image and merged messages, have no entry in TYPES, so getMessageType
     * resolves them to the text entry's bean, holder and quote.
     */
    public static final int MSG_TYPE_VIDEO = 5;
    public static final int MSG_TYPE_FILE = 6;
    /** Messages forwarded merged into one: its text the title, its content the messages. */
    public static final int MSG_TYPE_MERGE = 10;
    /**
     * The share types 50 to 56 are the only ones given their own reply quote bean and view; every
     * other type quotes as attachment text.
     */
    public static final int MSG_TYPE_SHARE_APPROVAL = 50;
    public static final int MSG_TYPE_SHARE_CALENDAR = 51;
    public static final int MSG_TYPE_SHARE_EMAIL = 52;
    public static final int MSG_TYPE_SHARE_MEETING = 53;
    public static final int MSG_TYPE_SHARE_CLOUD = 54;
    public static final int MSG_TYPE_SHARE_NOTICE = 55;
    public static final int MSG_TYPE_SHARE_SCHEDULE = 56;
    /** An animated emoji or a call record (CustomContentMessageBean.getBusinessID tells which). */
    public static final int MSG_TYPE_CUSTOM = 99;
    /** The company apps' notices. */
    public static final int MSG_TYPE_APPROVAL = 60;
    /**
     * Approval, copy and reject (60 to 62) share ApprovalMessageHolder and differ only in the bean
     * their messages are read into.
     */
    public static final int MSG_TYPE_APPROVAL_COPY = 61;
    public static final int MSG_TYPE_APPROVAL_REJECT = 62;
    public static final int MSG_TYPE_APPROVAL_REMINDER = 63;
    public static final int MSG_TYPE_ATTENDANCE_REMINDER = 64;
    public static final int MSG_TYPE_ANNOUNCEMENT = 65;
    public static final int MSG_TYPE_CALENDAR_SHARE = 66;
    public static final int MSG_TYPE_CALENDAR_PERMISSION_CHANGE = 67;
    public static final int MSG_TYPE_CLOUD = 68;
    public static final int MSG_TYPE_MEETING_ROOM = 69;
    public static final int MSG_TYPE_SCHEDULE = 70;
    public static final int MSG_TYPE_SCHEDULE_CHANGE = 71;

    /** What a message type is read into and drawn by. */
    public static final class MessageType {
        /**
         * The entry holds classes, not instances, so each create method builds a new object and an
         * entry carries no per-message state.
         */
        public final Class<? extends TUIMessageBean> bean;
        public final Class<? extends MessageBaseHolder> holder;
        public final Class<? extends TUIReplyQuoteBean> quoteBean;
        public final Class<? extends TUIReplyQuoteView> quoteView;

        /**
         * Package-private, so only code in this package can make entries. This form gives the
         * attachment-text quote, used by every type outside 50 to 56.
         */
        MessageType(Class<? extends TUIMessageBean> bean, Class<? extends MessageBaseHolder> holder) {
            this(bean, holder, AttachmentTextReplyQuoteBean.class, AttachmentTextReplyQuoteView.class);
        }

        MessageType(Class<? extends TUIMessageBean> bean, Class<? extends MessageBaseHolder> holder,
                    Class<? extends TUIReplyQuoteBean> quoteBean, Class<? extends TUIReplyQuoteView> quoteView) {
            this.bean = bean;
            this.holder = holder;
            this.quoteBean = quoteBean;
            this.quoteView = quoteView;
        }
    }

    /**
     * Keyed by the boxed msgType. It is filled only in the static block below and never changed
     * afterwards, so once class initialization is done, every thread that reads it sees all
     * entries.
     */
    private static final Map<Integer, MessageType> TYPES = new HashMap<>();

    static {
        // getMessageType falls back to this entry, so it must stay in the map. Without it an
        // unknown type would yield null, and the create methods would fail with a
        // NullPointerException.
        TYPES.put(MSG_TYPE_TEXT, new MessageType(TUIMessageBean.class, TextMessageHolder.class));
        TYPES.put(MSG_TYPE_SHARE_APPROVAL, new MessageType(ShareApprovalMessageBean.class, ShareApprovalMessageHolder.class,
                ShareApprovalReplyQuoteBean.class, ShareApprovalReplyQuoteView.class));
        TYPES.put(MSG_TYPE_SHARE_CALENDAR, new MessageType(ShareCalendarMessageBean.class, ShareCalendarMessageHolder.class,
                ShareCalendarReplyQuoteBean.class, ShareCalendarReplyQuoteView.class));
        TYPES.put(MSG_TYPE_SHARE_EMAIL, new MessageType(ShareEmailMessageBean.class, ShareEmailMessageHolder.class,
                ShareEmailReplyQuoteBean.class, ShareEmailReplyQuoteView.class));
        TYPES.put(MSG_TYPE_SHARE_MEETING, new MessageType(ShareMeetingMessageBean.class, ShareMeetingMessageHolder.class,
                ShareMeetingReplyQuoteBean.class, ShareMeetingReplyQuoteView.class));
        TYPES.put(MSG_TYPE_SHARE_CLOUD, new MessageType(ShareCloudMessageBean.class, ShareCloudMessageHolder.class,
                ShareCloudReplyQuoteBean.class, ShareCloudReplyQuoteView.class));
        TYPES.put(MSG_TYPE_SHARE_NOTICE, new MessageType(ShareNoticeMessageBean.class, ShareNoticeMessageHolder.class,
                ShareNoticeReplyQuoteBean.class, ShareNoticeReplyQuoteView.class));
        TYPES.put(MSG_TYPE_SHARE_SCHEDULE, new MessageType(ShareSchedulerMessageBean.class, ShareScheduleMessageHolder.class,
                ShareSchedulerReplyQuoteBean.class, ShareSchedulerReplyQuoteView.class));
        // Both kinds named on MSG_TYPE_CUSTOM share this bean and holder; the bean's business id
        // is what tells them apart.
        TYPES.put(MSG_TYPE_CUSTOM, new MessageType(CustomContentMessageBean.class, CustomContentEmojiMessageHolder.class));
        TYPES.put(MSG_TYPE_APPROVAL, new MessageType(ApprovalMessageBean.class, ApprovalMessageHolder.class));
        TYPES.put(MSG_TYPE_APPROVAL_COPY, new MessageType(ApprovalCopyMessageBean.class, ApprovalMessageHolder.class));
        TYPES.put(MSG_TYPE_APPROVAL_REJECT, new MessageType(ApprovalRejectMessageBean.class, ApprovalMessageHolder.class));
        TYPES.put(MSG_TYPE_APPROVAL_REMINDER, new MessageType(ApprovalReminderMessageBean.class, ApprovalReminderMessageHolder.class));
        TYPES.put(MSG_TYPE_ATTENDANCE_REMINDER, new MessageType(AttendanceReminderMessageBean.class, AttendanceReminderMessageHolder.class));
        TYPES.put(MSG_TYPE_ANNOUNCEMENT, new MessageType(AnnouncementMessageBean.class, AnnouncementMessageHolder.class));
        TYPES.put(MSG_TYPE_CALENDAR_SHARE, new MessageType(CalendarShareMessageBean.class, CalendarShareMessageHolder.class));
        TYPES.put(MSG_TYPE_CALENDAR_PERMISSION_CHANGE, new MessageType(CalendarPermissionChangeMessageBean.class, CalendarPermissionChangeMessageHolder.class));
        TYPES.put(MSG_TYPE_CLOUD, new MessageType(CloudMessageBean.class, CloudMessageHolder.class));
        TYPES.put(MSG_TYPE_MEETING_ROOM, new MessageType(MeetingRoomMessageBean.class, MeetingRoomMessageHolder.class));
        TYPES.put(MSG_TYPE_SCHEDULE, new MessageType(ScheduleMessageBean.class, ScheduleMessageHolder.class));
        TYPES.put(MSG_TYPE_SCHEDULE_CHANGE, new MessageType(ScheduleChangeMessageBean.class, ScheduleChangeMessageHolder.class));
        // Registered once, during class initialization. The event's param must hold groupId and
        // im_user_id as Strings and message_id as a boxed Long, or the casts throw; a missing key
        // is passed on as null. The single id is wrapped in a one-element list because
        // deleteMessages takes a list.
        TUICore.registerEvent("event_key_message_self_destruct", "event_sub_key_message_self_destruct_end", (key, subKey, param) ->
                V2TIMManager.getMessageManager().deleteMessages((String) param.get("groupId"), (String) param.get("im_user_id"),
                        Collections.singletonList((Long) param.get("message_id")), new V2TIMCallback() {
                            // Nothing follows a successful delete, and the lambda returns without
                            // waiting for the result.
                            @Override
                            public void onSuccess() {}

                            @Override
                            public void onError(int code, String desc) {
                                // A failed delete is only logged, with the whole param; nothing
                                // here retries it.
                                LogUtil.e("TUIChatService", "self-destructed " + param + ": " + code + " " + desc);
                            }
                        }));
    }

    /**
     * All members are static, and nothing creates an instance.
     */
    private TUIChatService() {}

    /**
     * Like the other static methods, a call here initializes the class, which fills TYPES and
     * registers the self-destruct listener.
     */
    public static Context getAppContext() {
        return App.instance;
    }

    /** The entry of msgType, or the text entry when it has none. */
    public static MessageType getMessageType(int msgType) {
        // msgType is boxed for the lookup. For example, 62 finds the reject entry
        // (ApprovalRejectMessageBean drawn by ApprovalMessageHolder, quoted as attachment text),
        // while 3, 5, 6 and 10 find nothing.
        MessageType type = TYPES.get(msgType);
        // Falls back to the text entry, so the result is non-null as long as that entry is in
        // TYPES.
        return type != null ? type : TYPES.get(MSG_TYPE_TEXT);
    }

    /** The holder for a message of msgType (the adapter's view type), in its row view. */
    public static MessageBaseHolder createHolder(ViewGroup parent, int msgType) {
        // getConstructor finds only public constructors, so every holder class in TYPES needs a
        // public constructor that takes a single View.
        try {
            // Every type inflates the same row layout. It is inflated with attachToRoot false,
            // because the RecyclerView attaches the row itself.
            return getMessageType(msgType).holder.getConstructor(android.view.View.class)
                    .newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_adapter_item_content, parent, false));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an unchecked IllegalStateException that names the
            // type, so callers need no checked handling. This includes an exception thrown inside
            // the holder's constructor, which reaches here wrapped as InvocationTargetException.
            throw new IllegalStateException("no holder for message type " + msgType, e);
        }
    }

    /** The quote a reply to messageBean shows, of the quote bean of its type. */
    public static TUIReplyQuoteBean createReplyQuoteBean(TUIMessageBean messageBean) {
        try {
            // The type comes from the message itself. For example, a shared approval (50) gets a
            // ShareApprovalReplyQuoteBean, and an approval notice (60) gets an
            // AttachmentTextReplyQuoteBean. The quote bean class needs a public no-argument
            // constructor.
            TUIReplyQuoteBean quote = getMessageType(messageBean.getMsgType()).quoteBean.getConstructor().newInstance();
            // The message is attached only after construction, so a quote bean's constructor
            // cannot rely on it.
            quote.setMessageBean(messageBean);
            return quote;
        } catch (ReflectiveOperationException e) {
            // Same wrapping as in createHolder, but the message does not include the type.
            throw new IllegalStateException(e);
        }
    }

    /** The view that draws the quote of a message of msgType. */
    public static TUIReplyQuoteView createReplyQuoteView(Context context, int msgType) {
        try {
            // Needs a public constructor that takes just a Context. The view is built with the
            // caller's context, and so its theme, rather than with getAppContext().
            return getMessageType(msgType).quoteView.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
