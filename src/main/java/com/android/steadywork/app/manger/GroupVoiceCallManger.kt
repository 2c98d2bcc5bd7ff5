package com.android.steadywork.app.manger

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import com.android.steadywork.app.App
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.service.ForegroundService
import com.android.steadywork.app.util.NotificationUtils
import com.android.steadywork.app.util.SyncManager
import com.android.steadywork.data.model.bean.voicecall.VoiceCallUserStatusBean
import com.android.steadywork.data.model.enums.CallStatusType
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.im.imsdk.common.HttpClientUtils
import com.im.imsdk.v1.V2TIMCallback

/**
 * The one call the user is in, one-to-one or group: its channel, the user's ids in it, the users
 * in it and their state, and the call signals sent to the others. Signals are telephone messages
 * (the form TelephoneMessage has) posted through the IM server's "<imUserId>/telephone"; the
 * user's own state in a channel is kept by the IM server through SyncManager. The voice engine is
 * a stand-in: joining gives the user a uid in the channel, which a lost network takes away; no
 * audio is carried.
 */
class GroupVoiceCallManger private constructor() {

    private var currentChannel: String? = null

    /** The call's channel (its group id), or null when there is no call. */
    val channel: String?
        @JvmName("channelValue") get() = currentChannel

    fun getChannel(): String? = currentChannel

    /** The user's IM id in the call. */
    var myImUserId: String = ""
        private set

    /** Who called the user, for a call that rang here. */
    var fromImUserId: String? = null
        @JvmName("fromImUserIdValue") set

    fun setFromImUserId(imUserId: String?) {
        fromImUserId = imUserId
    }

    /** The user's uid in the engine's channel; 0 while not joined. */
    var myUid: Int = 0
        private set

    /** The user's state in the call (a CallStatusType type), as the call screen sets it. */
    var callPhoneStatus: Int = CallStatusType.NOTHING.type
        @JvmName("callPhoneStatusValue") get

    fun getCallPhoneStatus(): Int = callPhoneStatus

    /** The users in the call: status 1 invited, 2 in the call. */
    val allUserList: MutableList<VoiceCallUserStatusBean> = java.util.concurrent.CopyOnWriteArrayList()

    /** The users invited to the call; the inviter is marked isInviter. */
    val invitedUserList: MutableList<VoiceCallUserStatusBean> = java.util.concurrent.CopyOnWriteArrayList()

    /** The call screen shows the group layout. */
    @set:JvmName("setShowGroupUIValue")
    var isShowGroupUI: Boolean = false

    var showGroupUI: Boolean
        @JvmName("showGroupUIAlias") get() = isShowGroupUI
        @JvmName("showGroupUIAlias") set(value) {
            isShowGroupUI = value
        }

    fun setShowGroupUI(show: Boolean) {
        isShowGroupUI = show
    }

    /** A call invite is being handled: a second invite meanwhile is rejected. */
    @set:JvmName("setCallHandlingValue")
    var isCallHandling: Boolean = false

    var callHandling: Boolean
        @JvmName("callHandlingAlias") get() = isCallHandling
        @JvmName("callHandlingAlias") set(value) {
            isCallHandling = value
        }

    fun setCallHandling(handling: Boolean) {
        isCallHandling = handling
    }

    /** Sets the call's channel and the user's IM id in it. */
    fun setChannel(channel: String?, myImUserId: String) {
        currentChannel = channel
        this.myImUserId = myImUserId
    }

    /**
     * A user left the call: code 2 hung up in the call, 3 rejected, 4 the inviter cancelled, 5 no
     * answer in time, 6 answered on another device of the user, 7 cancelled on another device.
     * When it is the user, the others are told (isSendMessage, and not for 6 and 7, where the other
     * device has told them) and the user leaves the channel; when no one else is left, the call is
     * over.
     */
    fun handlerVoice(code: Int, imUserId: String, isSendMessage: Boolean = true) {
        val channelId = currentChannel ?: return
        allUserList.removeAll { it.userId == imUserId }
        invitedUserList.removeAll { it.userId == imUserId }
        if (imUserId == myImUserId) {
            val action = if (code == 3) CallManager.CallOperationAction.REJECT else CallManager.CallOperationAction.HANGUP
            CallManager.mChannelTimeStampMap[channelId] =
                CallManager.CallOperationRecord(action.getType(), App.serverTime)
            if (isSendMessage && code != 6 && code != 7) {
                for (other in otherUserIds()) {
                    sendSignal(TYPE_CANCEL, myImUserId, other, channelId, CallManager.mChannelType, CallManager.mBusinessID, 0, null)
                }
            }
            myUid = 0
            callPhoneStatus = CallStatusType.NOTHING.type
        } else if ((otherUserIds() - imUserId).isEmpty()) {
            callPhoneStatus = CallStatusType.NOTHING.type
            myUid = 0
            eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
        }
    }

    /**
     * Answers a call that the user (receive) does not take: reasonType 1 the caller is unknown
     * here, 2 the user is busy. The user's state in that channel is set to hung up.
     */
    fun hangupByOthers(receive: String, channelId: String, channelType: Int, reasonType: Int) {
        CallManager.mChannelTimeStampMap[channelId] =
            CallManager.CallOperationRecord(CallManager.CallOperationAction.HANGUP.getType(), App.serverTime)
        postCallStatus(receive, channelId, channelType, STATUS_HANGUP, reasonType)
    }

    /** Rejects a group call the user (imUserId) does not take, for reason (1 busy). */
    fun rejectByOthers(imUserId: String, channelName: String, channelType: Int, reason: Int) {
        CallManager.mChannelTimeStampMap[channelName] =
            CallManager.CallOperationRecord(CallManager.CallOperationAction.REJECT.getType(), App.serverTime)
        postCallStatus(imUserId, channelName, channelType, STATUS_REJECT, reason)
    }

    /**
     * Sends a call message of type (105 busy …) in group groupId from fromUserId to toUserId, with
     * the call's duration in seconds; callback gets the result.
     */
    fun sendIMNormalMessage(
        groupId: String,
        myImUserId: String?,
        fromUserId: String,
        toUserId: String,
        type: Int,
        duration: Int,
        businessID: String,
        channelType: Int,
        callback: V2TIMCallback?,
    ) {
        val sender = if (myImUserId.isNullOrEmpty()) fromUserId else myImUserId
        val receiver = if (toUserId == sender) fromUserId else toUserId
        sendSignal(type, sender, receiver, groupId, channelType, businessID, duration, callback)
    }

    /** The user declined the call of channelId from fromImUserId on the incoming call screen. */
    fun sendCallDeclineMessage(channelId: String, myImUserId: String, fromImUserId: String) {
        CallManager.mChannelTimeStampMap[channelId] =
            CallManager.CallOperationRecord(CallManager.CallOperationAction.REJECT.getType(), App.serverTime)
        sendSignal(TYPE_CANCEL, myImUserId, fromImUserId, channelId, CallManager.mChannelType, CallManager.mBusinessID, 0, null)
        cleanChannel()
    }

    /** The user answers the ringing call: joins it and tells the others (answered, type 3). */
    fun answer() {
        val channelId = currentChannel ?: return
        joinAgora()
        for (other in otherUserIds()) {
            sendSignal(TYPE_ANSWERED, myImUserId, other, channelId, CallManager.mChannelType, CallManager.mBusinessID, 0, null)
        }
        eventViewModel.callPhoneStatus.value = CallStatusType.CALLING.type
    }

    /**
     * Joins the engine's channel of the call: the user is in the call, ForegroundService keeps the
     * app running meanwhile. The engine loses the channel (myUid 0) when the network goes.
     */
    fun joinAgora() {
        val channelId = currentChannel ?: return
        if (myUid == 0) {
            myUid = (1..Int.MAX_VALUE).random()
        }
        if (!foregroundStarted && NotificationUtils.canShowNotification(App.instance)) {
            foregroundStarted = true
            ForegroundService.startForegroundService(App.instance)
        }
        if (!watchingNetwork) {
            watchingNetwork = true
            connectivity().registerDefaultNetworkCallback(engineNetwork)
        }
        callPhoneStatus = CallStatusType.CALLING.type
        val me = allUserList.find { it.userId == myImUserId }
        if (me != null) {
            me.status = STATUS_IN_CALL
        } else if (myImUserId.isNotEmpty()) {
            allUserList.add(VoiceCallUserStatusBean().apply {
                userId = myImUserId
                this.channelId = channelId
                status = STATUS_IN_CALL
            })
        }
        Log.i(TAG, "joined channel $channelId as uid $myUid")
        saveActiveCall(channelId)
    }

    /** The user ends the call: the others are told, the user's state is synced, the call is over. */
    fun stopCall() {
        val channelId = currentChannel ?: return
        handlerVoice(2, myImUserId)
        SyncManager.syncVoiceCall(channelId, myImUserId, STATUS_HANGUP)
        hangup()
        eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
    }

    /** Leaves the call here: the engine's channel and the call's state are let go. */
    fun hangup() {
        currentChannel?.let {
            CallManager.mChannelTimeStampMap[it] =
                CallManager.CallOperationRecord(CallManager.CallOperationAction.HANGUP.getType(), App.serverTime)
        }
        destroy()
    }

    /** Lets go of everything of the call: engine, users, channel and flags. */
    fun destroy() {
        if (foregroundStarted) {
            foregroundStarted = false
            ForegroundService.stopService(App.instance)
        }
        if (watchingNetwork) {
            watchingNetwork = false
            connectivity().unregisterNetworkCallback(engineNetwork)
        }
        myUid = 0
        callPhoneStatus = CallStatusType.NOTHING.type
        isShowGroupUI = false
        cleanChannel()
        clearActiveCall()
    }

    /** Forgets the call's channel, the user's ids in it and its users. */
    fun cleanChannel() {
        currentChannel = null
        myImUserId = ""
        fromImUserId = null
        allUserList.clear()
        invitedUserList.clear()
    }

    /**
     * A call the user was in when the app last stopped, and that no one hung up: the user's state
     * in it is set to hung up and the others are told, now that the app runs again.
     */
    fun saveStopTelephoneMessage() {
        val prefs = prefs()
        val json = prefs.getString(KEY_ACTIVE_CALL, null) ?: return
        if (currentChannel != null) return
        val call = Gson().fromJson(json, ActiveCall::class.java)
        CallManager.mChannelTimeStampMap[call.channel] =
            CallManager.CallOperationRecord(CallManager.CallOperationAction.HANGUP.getType(), App.serverTime)
        SyncManager.syncVoiceCall(call.channel, call.myImUserId, STATUS_HANGUP)
        for (other in call.others) {
            sendSignal(TYPE_CANCEL, call.myImUserId, other, call.channel, call.channelType, call.businessID, 0, null)
        }
        prefs.edit().remove(KEY_ACTIVE_CALL).apply()
    }

    private var foregroundStarted = false
    private var watchingNetwork = false

    private val engineNetwork = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            myUid = 0
        }
    }

    private fun connectivity() = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun otherUserIds(): List<String> {
        val ids = LinkedHashSet<String>()
        allUserList.forEach { ids.add(it.userId) }
        invitedUserList.forEach { ids.add(it.userId) }
        fromImUserId?.let { ids.add(it) }
        ids.remove(myImUserId)
        ids.remove("")
        return ids.toList()
    }

    private fun sendSignal(
        type: Int, from: String, to: String, channelId: String, channelType: Int, businessID: String,
        duration: Int, callback: V2TIMCallback?,
    ) {
        if (from.isEmpty() || to.isEmpty()) {
            callback?.onError(-1, "no sender or receiver")
            return
        }
        val content = JsonObject().apply {
            addProperty("type", type)
            addProperty("channelType", channelType)
            addProperty("businessID", businessID)
            addProperty("friendUserId", to)
            addProperty("channelName", channelId)
            addProperty("duration", duration)
        }
        val body = HashMap<String, Any>()
        body["fromId"] = from
        body["receiver"] = to
        body["groupId"] = channelId
        body["timestamp"] = App.serverTime
        body["customContent"] = content.toString()
        HttpClientUtils.post("$from/telephone", body, object : HttpClientUtils.HttpCallback() {
            override fun onResponseBody(responseBody: String) {
                callback?.onSuccess()
            }

            override fun onCallFailure(error: String) {
                Log.e(TAG, "call signal $type to $to failed: $error")
                callback?.onError(-1, error)
            }
        })
    }

    private fun postCallStatus(imUserId: String, channelId: String, channelType: Int, status: Int, reasonType: Int) {
        val body = HashMap<String, Any>()
        body["channelName"] = channelId
        body["channelType"] = channelType
        body["status"] = status
        body["reasonType"] = reasonType
        HttpClientUtils.post("$imUserId/usercallstatus", body, object : HttpClientUtils.HttpCallback() {
            override fun onCallFailure(error: String) {
                Log.e(TAG, "call status of $channelId failed: $error")
            }
        })
    }

    private class ActiveCall(
        val channel: String,
        val myImUserId: String,
        val channelType: Int,
        val businessID: String,
        val others: List<String>,
    )

    private fun saveActiveCall(channelId: String) {
        val call = ActiveCall(channelId, myImUserId, CallManager.mChannelType, CallManager.mBusinessID, otherUserIds())
        prefs().edit().putString(KEY_ACTIVE_CALL, Gson().toJson(call)).apply()
    }

    private fun clearActiveCall() {
        prefs().edit().remove(KEY_ACTIVE_CALL).apply()
    }

    private fun prefs() = App.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "GroupVoiceCallManger"
        private const val PREFS = "group_voice_call"
        private const val KEY_ACTIVE_CALL = "active_call"

        /** Telephone message type: the sender left the call (cancel, reject or hang up). */
        private const val TYPE_CANCEL = 1

        /** Telephone message type: the sender answered the call. */
        private const val TYPE_ANSWERED = 3

        /** A user's state in a channel, as kept by the IM server: 2 hung up, 3 rejected, 4 in the call. */
        private const val STATUS_HANGUP = 2
        private const val STATUS_REJECT = 3

        /** allUserList status of a user in the call. */
        private const val STATUS_IN_CALL = 2

        @get:JvmName("instance")
        val instance: GroupVoiceCallManger by lazy { GroupVoiceCallManger() }

        @JvmStatic
        fun getInstance(): GroupVoiceCallManger = instance
    }
}
