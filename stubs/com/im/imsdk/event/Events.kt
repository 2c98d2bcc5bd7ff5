// Stand-in for the IM SDK (com.im.imsdk): the events the SDK hands to the handlers registered with
// IMEventManager (a handler's public onEvent(<event>) method), one per kind of IM server push,
// plus the socket's connect status.
package com.im.imsdk.event

import com.im.imsdk.bean.UserChangeBean
import com.im.imsdk.bean.message.SystemMessageBean
import com.im.imsdk.bean.message.TelephoneMessage
import com.im.imsdk.entitys.MessageBean

/** A one-to-one call signal. */
class TelephoneC2CCallInEvent(val message: TelephoneMessage, val myTenantId: Int)

/** A group call starts. */
class GroupCallInEvent(val message: SystemMessageBean, val myTenantId: Int)

/** A group call ended. */
class GroupCallEndEvent(val message: SystemMessageBean)

/** The user is called into a meeting. */
class MeetingCallInEvent(val message: SystemMessageBean, val myTenantId: Int)

/** A meeting call ended. */
class MeetingCallEndEvent(val message: SystemMessageBean, val myTenantId: Int)

/** A system notification (messageType 8: the PC asks the phone to unlock it). */
class SystemNotificationEvent(val bean: SystemMessageBean)

/** A user of a tenant changed. */
class UserChangeEvent(val userChangeBean: UserChangeBean)

/** The water marks changed. */
class WaterMarkEvent

/** An approval node was handled; MessageCenter.approveNodeMap has it. */
class ApproveNodeEvent

/** The IM socket is signed in and synced (connected = true), or it closed (false). */
class ConnectStatusEvent(val connected: Boolean)

/** A super emoji (face index) played in a chat of the group. */
class SVGAEmojiEvent(val groupId: String, val tenantId: Int, val index: Int)

/** The IM server deleted messages (messageIds) of a group: its notice, and the notice as a message. */
class GroupMessageDeleteEvent(val systemMessageBean: SystemMessageBean, val messageBean: MessageBean)
