package com.android.steadywork.ui.activity

import android.app.ActivityOptions
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import c8.k_2
import com.afollestad.materialdialogs.a_2
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupMemberManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.SGroupManager
import com.android.steadywork.app.push.PushUtil
import com.android.steadywork.app.util.AppUtil
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.pc.PcInfoBean
import com.android.steadywork.data.model.bean.videochat.MessageContentBean
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.fragment.pc.PcToPhoneUnlockActivity
import com.android.steadywork.viewmodel.request.RequestCalendarViewModel
import com.android.steadywork.viewmodel.request.RequestConfigViewModel
import com.android.steadywork.viewmodel.request.RequestContactViewModel
import com.android.steadywork.viewmodel.request.RequestGroupViewModel
import com.android.steadywork.viewmodel.request.RequestLoginRegisterViewModel
import com.android.steadywork.viewmodel.request.RequestManageDeviceViewModel
import com.android.steadywork.viewmodel.request.RequestUserViewModel
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.bean.message.SystemMessageBean
import com.im.imsdk.bean.resp.UserCallStatusBean
import com.im.imsdk.common.HttpClientUtils
import com.im.imsdk.event.GroupCallEndEvent
import com.im.imsdk.event.GroupCallInEvent
import com.im.imsdk.event.MeetingCallEndEvent
import com.im.imsdk.event.MeetingCallInEvent
import com.im.imsdk.event.SystemNotificationEvent
import com.im.imsdk.group.GroupInfo
import com.im.imsdk.gson.GsonUtil
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.v1.V2TIMConversation
import com.im.imsdk.v1.V2TIMConversationListener
import com.meeting.data.model.DealnotificationReq
import com.meeting.manager.ConferenceController
import com.meeting.ui.activity.MeetCallReminderActivity
import com.meeting.viewmodel.request.RequestMeetingJoinModel
import com.meeting.viewmodel.request.RequestRealTimeViewModel

/**
 * Main screen of the app.
 */
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {
    /**
     * Shared by all instances and read by the back handler to choose between closing the drawer
     * and backgrounding the task.
     */
    companion object {
        var isDrawerOpen: Boolean = false
    }
    private var defaultTabBarIndex = 2

    private var isFirstCallPhoneStatus = true

    private val requestConfigViewModel by viewModels<RequestConfigViewModel>()
    private val requestLoginRegisterViewModel by viewModels<RequestLoginRegisterViewModel>()
    private val requestGroupViewModel by viewModels<RequestGroupViewModel>()
    private val requestCalendarViewModel by viewModels<RequestCalendarViewModel>()
    private val requestManageDeviceViewModel by viewModels<RequestManageDeviceViewModel>()
    private val requestUserViewModel by viewModels<RequestUserViewModel>()
    private val requestContactViewModel by viewModels<RequestContactViewModel>()

    private val requestMeetingJoinModel by viewModels<RequestMeetingJoinModel>()
    private val requestRealTimeViewmodel by viewModels<RequestRealTimeViewModel>()

    private var appUpdateDialog: a_2? = null

    /**
     * Polls every 2000 ms for a push id. It stops when the activity is finishing or destroyed,
     * once the id has been uploaded, or when pushType is not 1. An id found while loginStatus is
     * not 1 is still stored in App.pushId, and polling continues so the upload happens after
     * login.
     */
    private val pollOneSignalIdRunnable = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed) return
            if (hasUploadedOneSignalId) return
            if (App.pushType != 1) return

            val id = PushUtil.getPushId(this@MainActivity)
            if (id.isNotEmpty()) {
                App.pushId = id
                if (BaseManager.getInstance().loginStatus == 1) {
                    // The flag is set before the upload call, so any later run returns early and
                    // the id is reported at most once per activity instance.
                    hasUploadedOneSignalId = true
                    Log.d("OneSignal", "轮询拿到 OneSignal userId 并上报: $id")
                    BaseManager.getInstance().setNotification(id, "", "", "", "", "")
                    return
                }
            }
            // Reached both when the id is still empty and when it is known but the user is not
            // logged in.
            mainHandler.postDelayed(this, 2000)
        }
    }

    private var hasUploadedOneSignalId = false

    private val v2TIMConversationListener: V2TIMConversationListener = object : V2TIMConversationListener {

        // Only the first conversation in the list is handled.
        override fun onNewConversation(conversationList: List<V2TIMConversation>) {
            val conv = conversationList[0]
            val groupId: String = conv.groupID
            val tenantId = conv.conversation.tenantId
            var info = SGroupManager.getGroupInfo(groupId,tenantId)
            if(info!=null){
                // A cached group with a non-empty avatar counts as complete: its status is set to
                // 1 and the conversation is updated without a network request.
                if(!TextUtils.isEmpty(info.groupAvatar)){
                    // 这里的群头像已不为空，直接修改群状态即可
                    info.groupStatus = 1
                    updateConversationByGroupInfo(info)
                    return
                }
            }

            // 只有这几种群类型才请求群信息
            if (conv.groupType == 0
                || conv.groupType == 1
                || conv.groupType == 7) {

                // The batch fetch is posted on mainHandler 300 ms later instead of running inside
                // the listener callback.
                mainHandler.postDelayed({
                    requestGroupViewModel.getBatchGroup(
                        arrayListOf(conv.groupID),
                        conv.tenantId,
                        false
                    )
                }, 300)

            }
        }
    }


    fun onEvent(event: GroupCallInEvent) {
        val msg = event.message
        // Only notice types 13 and 15 are handled; other notices are ignored.
        if (msg.noticeType == 13
            || msg.noticeType == 15
        ) {
            val myTenantId: Int = event.myTenantId
            // The call is accepted only when no call is being handled, the call status is NOTHING,
            // there is no system phone call and there is no meeting id. Otherwise the else branch
            // rejects it for the current user with reason 1.
            if (!GroupVoiceCallManger.getInstance().isCallHandling
                && GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.NOTHING.type
                && !AppUtil.isSystemTelephonyCalling(this)
                && ConferenceController.getInstance().roomState.meetingId.get().isEmpty()
            ) {
                // Set before parsing, so a second call-in event that arrives meanwhile sees
                // isCallHandling and goes to the reject branch.
                GroupVoiceCallManger.getInstance().isCallHandling = true
                var hasAllGroupMember = true
                val content =
                    k_2.h(
                        msg.messageContent,
                        MessageContentBean::class.java
                    )
                // Only a channelType matching a ChannelType entry is handled, and an unknown type
                // opens no call screen.
                for (type: UserCallStatusBean.ChannelType in UserCallStatusBean.ChannelType.entries) {
                    if (type.type == content.channelType) {
                        CallManager.mChannelType = content.channelType
                        if (content.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type) {
                            GroupVoiceCallManger.getInstance().isShowGroupUI = true
                            CallManager.mBusinessID = "message_videocall"
                        } else if (content.channelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type) {
                            GroupVoiceCallManger.getInstance().isShowGroupUI = true
                            CallManager.mBusinessID = "steady_message_voicecall"
                        }
                        // If the caller is not found in local group membership, hasAllGroupMember
                        // becomes false, and the call is hung up instead of shown.
                        if (GroupMemberManager.searchByGroupIdAndImUserId(
                                msg.groupId,
                                msg.fromId,
                                myTenantId
                            ) == null
                        ) {
                            hasAllGroupMember = false
                        }
                        if (hasAllGroupMember) {
                            for (info: SystemMessageBean.UserInfoBean in msg.userInfos) {
                                GroupMemberManager.searchByGroupIdAndImUserId(
                                    msg.groupId,
                                    info.userId,
                                    myTenantId
                                )
                            }
                        }
                        // Re-checked on the UI thread: if the status is still NOTHING but
                        // checkIsCalling(false) reports a call, nothing more is done.
                        runOnUiThread {
                            if (GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.NOTHING.type) {
                                // 已无需继续处理
                                if (CallManager.checkIsCalling(false)) {
                                    return@runOnUiThread
                                }
                            }
                            if (hasAllGroupMember) {
                                if (CallManager.mChannelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type ||
                                    CallManager.mChannelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type
                                ) {
                                    CallManager.toMainGroupVoiceCallActivity(
                                        this@MainActivity,
                                        content.channelName, true, false, null, true,""
                                    )
                                }
                            } else {
                                GroupVoiceCallManger.getInstance().hangup()
                            }
                        }
                        // Stops after the first matching channel type.
                        break
                    }
                }
            } else {
                // 已有通信或者会议在进行，直接拒绝
                val content =
                    k_2.h(
                        msg.messageContent,
                        MessageContentBean::class.java
                    )
                // The reject is sent only when the user info is available.
                val userInfo: ContactUserBean? = appViewModel.getMyUserInfo()
                if (null != userInfo) {
                    GroupVoiceCallManger.getInstance().rejectByOthers(
                        userInfo.imUserId,
                        content.channelName,
                        content.channelType,
                        1
                    )
                }
            }
        }
    }

    fun onEvent(event: GroupCallEndEvent) {
        val msg = event.message
        // Only the group currently in the call is hung up, and only when checkIsCalling(false) is
        // true. The incoming-call UI is dismissed for the ended group either way.
        if (msg.groupId == GroupVoiceCallManger.getInstance().channel) {
            if (CallManager.checkIsCalling(false)) {
                MediaPlayerUtil.playMusic(true, false, R.raw.ringtone_call_hangup)
                GroupVoiceCallManger.getInstance().hangup()
                eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
            }
        }
        dismissIncomingCallUiIfNeeded(msg.groupId)
    }

    private var mOnBackPressedCallback: OnBackPressedCallback? = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back does nothing during a call. With no call, it closes the drawer if it is open;
            // otherwise it moves the task to the back instead of finishing, so the activity stays
            // alive.
            if (eventViewModel.callPhoneStatus.value == CallStatusType.NOTHING.type) {
                if (isDrawerOpen) {
                    // 关闭抽屉栏
                    eventViewModel.mainDrawerOpenEvent.value = false
                } else {
                    moveTaskToBack(false)
                }
            } else {
                // 通话中禁止返回
            }
        }
    }

    fun onEvent(event: MeetingCallInEvent) {
        val msg = event.message
        val myTenantId: Int = event.myTenantId
        val myImUserId: String = appViewModel.getMyImUserIdByTenantId(myTenantId)
        // Builds the URL by replacing placeholders; for example, user "u1" and group "g9" give
        // "u1/group/g9".
        var url = "\$1/group/\$2"
            .replace("\$1", myImUserId)
            .replace("\$2", msg.groupId)
        HttpClientUtils.get(url, object : HttpClientUtils.OnRequestCallBack {
            override fun onSuccess(response: String) {
                val meetingInfo =
                    GsonUtil.jsonToBean(response, GroupInfo::class.java)
                val groupName: String? = meetingInfo.groupName
                // An existing meeting id ends handling silently, without sending the busy
                // notification below.
                if (ConferenceController.getInstance().roomState.meetingId.get().isNotEmpty()) {
                    return
                }
                // When busy with a call, a phone call or a room, sends CloseByBusyMeeting and, if
                // the group name is non-empty, looks up that meeting by its number.
                if (CallManager.checkIsCalling(false)
                    || AppUtil.isSystemTelephonyCalling(this@MainActivity)
                    || ConferenceController.getInstance().roomState.roomId.get().isNotEmpty()
                ) {
                    requestMeetingJoinModel.getDealNotification(DealnotificationReq.Operation.CloseByBusyMeeting.value)
                    if (groupName!!.isNotEmpty()) {
                        requestMeetingJoinModel.getMeetingInfoByMeetingNum(groupName)
                    }
                } else {
                    MeetCallReminderActivity.startByMeetingNo(
                        this@MainActivity,
                        groupName!!,
                        myImUserId,
                        msg.groupId,
                        msg.extendValue.operatorNickName
                    )
                }
            }

            override fun onError(errCode: Int, errMsg: String?) {
            }

        })
    }

    fun onEvent(event: MeetingCallEndEvent) {
        val msg = event.message
        val myTenantId: Int = event.myTenantId
        val myImUserId: String = appViewModel.getMyImUserIdByTenantId(myTenantId)
        var url = "\$1/group/\$2"
            .replace("\$1", myImUserId)
            .replace("\$2", msg.groupId)
        HttpClientUtils.get(url, object : HttpClientUtils.OnRequestCallBack {
            override fun onSuccess(result: String?) {
            }

            override fun onError(errCode: Int, errMsg: String) {
            }

        })
    }

    fun onEvent(event: SystemNotificationEvent) {
        val msg = event.bean
        // 电脑端请求手机解锁
        if (msg.messageType == 8) {
            val content =
                k_2.h(
                    msg.content,
                    PcInfoBean::class.java
                )
            val intent = Intent(this, PcToPhoneUnlockActivity::class.java)
            intent.putExtra("deviceName", content.deviceName)
            intent.putExtra("deviceId", content.deviceId)
            // CLEAR_TOP with SINGLE_TOP reuses an existing unlock screen instead of stacking
            // another one; NEW_TASK is set as well.
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

            // Slides in from the bottom while the current screen holds still.
            val options = ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_bottom,
                R.anim.slide_hold
            )
            startActivity(intent, options.toBundle())
        }
    }

    private fun checkUpdate() {
        // No config request is made while the update dialog is showing.
        if (appUpdateDialog != null && appUpdateDialog!!.isShowing) {
            return
        } else {
            requestConfigViewModel.getConfig(CacheUtil.getBaseUrl(), false)
        }
    }

}
