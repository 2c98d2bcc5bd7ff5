package com.android.steadywork.app.manger

import android.app.Activity
import android.content.Intent
import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.util.ToastUtil
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.ui.activity.GroupVoiceCallActivity

/**
 * The state of the user's call line shared by the screens: the business id and type of the call,
 * and what the user last did in each channel, so that a call invite older than that is stale.
 */
object CallManager {

    /** "steady_message_voicecall" or "message_videocall". */
    var mBusinessID: String = ""

    /** A UserCallStatusBean.ChannelType type. */
    var mChannelType: Int = 0

    /** The channel of the call the user is in, or "". */
    val mChannel: String
        get() = GroupVoiceCallManger.getInstance().channel ?: ""

    /** Per channel: the user's last operation on its call and when (server time). */
    val mChannelTimeStampMap: MutableMap<String, CallOperationRecord> = java.util.concurrent.ConcurrentHashMap()

    class CallOperationRecord(val action: Int, val timeStamp: Long)

    enum class CallOperationAction(private val type: Int) {
        REJECT(1),
        HANGUP(2);

        fun getType(): Int = type
    }

    /**
     * True while the user is in a call: the call state is not NOTHING, or a call channel is set.
     * With isShowToast the user is told so.
     */
    fun checkIsCalling(isShowToast: Boolean): Boolean {
        val status = eventViewModel.callPhoneStatus.value
        val isCalling = (status != null && status != CallStatusType.NOTHING.type) || mChannel.isNotEmpty()
        if (isCalling && isShowToast) {
            ToastUtil.showToast(R.string.mgr_in_call)
        }
        return isCalling
    }

    /** True when the user rejected or left the call of this channel at or after time. */
    fun isCallExpired(channel: String, time: Long): Boolean {
        val record = mChannelTimeStampMap[channel] ?: return false
        return record.timeStamp >= time
    }

    /**
     * The call of channelName rings here: it becomes the user's call, with the user's IM id of
     * company tenantId and the caller fromImUserId.
     */
    fun takeIncomingCall(channelName: String, tenantId: Int, fromImUserId: String?) {
        val manager = GroupVoiceCallManger.getInstance()
        if (manager.channel != channelName) {
            manager.setChannel(channelName, appViewModel.getMyImUserIdByTenantId(tenantId))
        }
        if (!fromImUserId.isNullOrEmpty()) {
            manager.fromImUserId = fromImUserId
        }
        manager.callPhoneStatus = CallStatusType.CALL_IN.type
        eventViewModel.callPhoneStatus.value = CallStatusType.CALL_IN.type
    }

    /**
     * Opens the call screen for the group call of channelName: ringing when isCallIn, else
     * calling out; autoAnswer answers at once; myImUserIds are the user's ids the call rings.
     */
    fun toMainGroupVoiceCallActivity(
        activity: Activity,
        channelName: String,
        isCallIn: Boolean,
        autoAnswer: Boolean,
        myImUserIds: ArrayList<String>?,
        isShowGroupUI: Boolean,
        fromNickName: String,
    ) {
        val manager = GroupVoiceCallManger.getInstance()
        val tenantId = SGroupManager.getGroupInfo(channelName)?.tenantId ?: (appViewModel.currentTenantId.value ?: 0)
        if (manager.channel != channelName) {
            manager.setChannel(channelName, appViewModel.getMyImUserIdByTenantId(tenantId))
        }
        manager.setShowGroupUI(isShowGroupUI)
        val type = if (isCallIn) CallStatusType.CALL_IN.type else CallStatusType.CALL_OUT.type
        manager.callPhoneStatus = type
        eventViewModel.callPhoneStatus.value = type
        val intent = Intent(activity, GroupVoiceCallActivity::class.java)
            .putExtra("groupId", channelName)
            .putExtra("myTenantId", tenantId)
            .putExtra("fromImUserId", manager.fromImUserId)
            .putExtra("fromNickName", fromNickName)
            .putExtra("type", type)
            .putExtra("autoAnswer", autoAnswer)
        if (myImUserIds != null) {
            intent.putStringArrayListExtra("myImUserIds", myImUserIds)
        }
        activity.startActivity(intent)
    }
}
