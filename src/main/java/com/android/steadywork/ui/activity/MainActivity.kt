package com.android.steadywork.ui.activity

import android.content.Intent
import android.net.Uri
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import c8.k_2
import com.afollestad.materialdialogs.MaterialDialog
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.getAppViewModel
import com.android.steadywork.app.getEventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.ReceivedShareManager
import com.android.steadywork.app.receiver.NetworkChangeMonitor
import com.android.steadywork.app.util.AppUtil
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.app.util.VoiceTelephoneTimerUtils
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import com.android.steadywork.data.model.bean.req.Net138CodeBean
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.bean.videochat.CustomContentBean
import com.android.steadywork.data.model.bean.voicecall.VoiceCallUserStatusBean
import com.android.steadywork.data.model.bean.workspace.ScheduleRemindBean
import com.android.steadywork.data.model.bean.workspace.TodoRemindBean
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.data.model.enums.WorkStatusEnum
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
import com.android.steadywork.viewmodel.state.MainViewModel
import com.android.steadywork.viewmodel.request.RequestConfigViewModel
import com.android.steadywork.viewmodel.request.RequestLoginRegisterViewModel
import com.android.steadywork.viewmodel.request.RequestGroupViewModel
import com.android.steadywork.viewmodel.request.RequestCalendarViewModel
import com.android.steadywork.viewmodel.request.RequestManageDeviceViewModel
import com.android.steadywork.viewmodel.request.RequestUserViewModel
import com.android.steadywork.viewmodel.request.RequestContactViewModel
import com.android.steadywork.viewmodel.request.RequestMeetingJoinModel
import com.android.steadywork.viewmodel.request.RequestRealTimeViewmodel
import com.im.imsdk.bean.message.TelephoneMessage
import com.im.imsdk.bean.resp.UserCallStatusBean
import com.im.imsdk.event.TelephoneC2CCallInEvent
import com.im.imsdk.event.UserChangeEvent
import com.im.imsdk.event.WaterMarkEvent
import com.im.imsdk.push.PushBean
import com.im.imsdk.socket.IMWebSocketClient
import com.im.imsdk.v1.V2TIMConversationListener
import com.meeting.data.model.SimpleInfoBean
import com.meeting.manager.ConferenceController
import com.meeting.state.ViewState
import com.tencent.qcloud.tuikit.tuichat.bean.bus.ForwardEvent
import me.hgj.jetpackmvvm.state.ResultState
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import u7.d

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    companion object {
        /**
         * This flag lives in the companion object, so it is shared by every MainActivity instance
         * in the process.
         */
        var isDrawerOpen = false
    }

    private var exitTime: Long = 0

    private var preSwitchEnterpriseInfo: EnterpriseInfo? = null

    private var defaultTabBarIndex: Int = 0

    // 检测网络切换广播接收器
    private var mNetworkChangeMonitor: NetworkChangeMonitor? = null

    private var hasUploadedOneSignalId = false

    private var isUserCallStatusGetting = false

    private var isFirstCallPhoneStatus = false

    private var isNewIntent = false

    private var mOnBackPressedCallback: OnBackPressedCallback? = null

    /**
     * 前台更新App提醒弹窗
     */
    private var appUpdateDialog: MaterialDialog? = null

    private var callFloatWindowTextObserver: Observer<String>? = null

    private var contactLoadCompletedEventObserver: Observer<Boolean>? = null

    private var callPhoneStatusObserver: Observer<Int>? = null

    private var mainDrawerLockObserver: Observer<Boolean>? = null

    private var tokenObserver: Observer<String>? = null

    private var drawerCompanyAdapter = DrawerCompanyAdapter()

    private var openPageBySchemeObserver: Observer<Uri>? = null

    private var getEnterpriseAppResultObserver: Observer<ResultState<List<EnterpriseAppBean>>>? = null

    private var getConfigResultObserver: Observer<ResultState<ConfigResponse>>? = null

    private var getAllMeResultObserver: Observer<ResultState<List<UserInfo>>>? = null

    private var getBatchGroupByPushResultObserver: Observer<ResultState<List<SGroupInfoBean>>>? = null

    private var getBatchGroupResultObserver: Observer<ResultState<List<SGroupInfoBean>>>? = null

    private var getGroupUserResultObserver: Observer<ResultState<List<SGroupUserInfoBean>>>? = null

    private var getMeetingInfoByMeetingNumObserver: Observer<ResultState<SimpleInfoBean>>? = null

    private var getScheduleReminderResultObserver: Observer<ResultState<List<ScheduleRemindBean>>>? = null

    private var getTodoReminderResultObserver: Observer<ResultState<List<TodoRemindBean>>>? = null

    private var getWaterMarkResultObserver: Observer<ResultState<List<WaterMarkBean>>>? = null

    private var imWebSocketConnectStatusObserver: Observer<Boolean>? = null

    private var isCurrentRunningForegroundedObserver: Observer<Boolean>? = null

    private var loginSuccessObserver: Observer<Boolean>? = null

    private var net138CodeEventObserver: Observer<Net138CodeBean>? = null

    private var switchCompanySuccessObserver: Observer<Boolean>? = null

    private val requestConfigViewModel: RequestConfigViewModel by viewModels()

    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()

    private val requestGroupViewModel: RequestGroupViewModel by viewModels()

    private val requestCalendarViewModel: RequestCalendarViewModel by viewModels()

    private val requestManageDeviceViewModel: RequestManageDeviceViewModel by viewModels()

    private val requestUserViewModel: RequestUserViewModel by viewModels()

    private val requestContactViewModel: RequestContactViewModel by viewModels()

    private val requestMeetingJoinModel: RequestMeetingJoinModel by viewModels()

    private val requestRealTimeViewmodel: RequestRealTimeViewmodel by viewModels()

    private val pollOneSignalIdRunnable = object : Runnable {
        override fun run() {
        }
    }

    private val v2TIMConversationListener = object : V2TIMConversationListener() {}

    fun onEvent(event: UserChangeEvent) {
        // 用户离开企业或者删除后，更新一下本地转台
        if (event.userChangeBean.workStatus == WorkStatusEnum.LeaveOffice.type) {
            val userInfo = getAppViewModel().getContactUserInfo(
                event.userChangeBean.imUserId, event.userChangeBean.tenantId
            )
            userInfo?.let {
                it.workStatus = WorkStatusEnum.LeaveOffice.type
                getAppViewModel().saveContactUserInfo(it, true)
            }
        } else {
            // The tenant id is passed for both of the last two arguments.
            requestContactViewModel.getUserInfo(
                event.userChangeBean.userId,
                event.userChangeBean.tenantId,
                event.userChangeBean.tenantId
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ForwardEvent) {
        // Only forward events with source 7 are shared to contacts. All others are ignored here.
        if (event.source == 7) {
            ReceivedShareManager.shareToContacts(event, this, null, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // event为通知点击事件封装的pushBean
    fun onMessageEvent(event: PushBean) {
        d.b(TAG, "onMessageEvent: $event")
        // Opened pushes are handled only while the IM socket is available. Otherwise this handler
        // drops the event.
        if (IMWebSocketClient.isAvailable) {
            handlerOpenedPush(event)
        }
    }

    /**
     * 获取水印
     */
    fun onEvent(event: WaterMarkEvent) {
        requestLoginRegisterViewModel.getWaterMarkInfo()
    }

    /**
     * @param event TelephoneC2CCallInEvent
     * @description 处理单聊音视频通话信令
     */
    @Synchronized
    fun onEvent(event: TelephoneC2CCallInEvent) {
        // The handler is synchronized on this activity, so call signals reaching it from different
        // threads are handled one at a time.
        val message: TelephoneMessage = event.message
        val tenantId: Int = event.myTenantId
        val myImUserId: String = getAppViewModel().getMyImUserIdByTenantId(tenantId)

        // A message whose customContentBean or type is null, or whose type is unlisted, matches no
        // branch and is ignored.
        when (message.customContentBean?.type) {
            1 -> {
                // 呼叫取消
                dismissIncomingCallUiIfNeeded(resolveC2CCallChannelId(message))
                // This check reads the event view model's status, while the own-account branch
                // below reads GroupVoiceCallManger's status. The two are separate values and can
                // disagree.
                if (listOf(CallStatusType.TIME_OUT.type, CallStatusType.NOTHING.type)
                        .contains(getEventViewModel().callPhoneStatus.value)
                ) {
                    return
                }
                when (message.fromId) {
                    myImUserId -> {
                        // A cancel sent from this same IM account while ringing clears the local
                        // ring and status. It uses the same no-argument playMusic call as the
                        // do-not-disturb case.
                        if (GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.CALL_IN.type) {
                            MediaPlayerUtil.playMusic()
                            GroupVoiceCallManger.getInstance()
                                .handlerVoice(7, message.fromId)
                            getEventViewModel().callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                            return
                        }
                    }
                }
                // The per-user handlerVoice calls below run synchronously, so they always complete
                // before onEventDelayedCallEnd runs 100 ms later.
                getMainHandler().postDelayed({
                    onEventDelayedCallEnd(message, tenantId)
                }, 100)
                // 对端具体判断
                val allUserBean = GroupVoiceCallManger.getInstance().allUserList.find {
                    it.userId == message.fromId
                }
                // A sender missing from allUserList counts as state 1. Only state 2 gives
                // handlerVoice(2, ..., false). Otherwise an inviter gets 4 and an invitee gets 3,
                // and a sender not in invitedUserList triggers nothing.
                var allUserState = 1
                if (allUserBean != null) {
                    allUserState = allUserBean.status
                }

                val userBean = GroupVoiceCallManger.getInstance().invitedUserList.find {
                    it.userId == message.fromId
                }

                if (userBean != null) {
                    if (userBean.isInviter) {
                        if (allUserState == 2) {
                            GroupVoiceCallManger.getInstance()
                                .handlerVoice(2, message.fromId, false)
                        } else {
                            GroupVoiceCallManger.getInstance()
                                .handlerVoice(4, message.fromId)
                        }
                    } else {
                        if (allUserState == 2) {
                            GroupVoiceCallManger.getInstance()
                                .handlerVoice(2, message.fromId, false)
                        } else {
                            GroupVoiceCallManger.getInstance()
                                .handlerVoice(3, message.fromId)
                        }
                    }
                }
            }

            2 -> {
                // 收到开始语音通话
                // 收到语音通话回复，隐藏通知栏
                dismissIncomingCallUiIfNeeded(resolveC2CCallChannelId(message))
                // The open handling runs 500 ms later on the main handler, after the notification
                // has been dismissed.
                getMainHandler().postDelayed({
                    onEventDelayedCallOpen(this@MainActivity, message, myImUserId)
                }, 500)
            }

            0 -> {
                // 收到呼叫
                if (message.fromId == myImUserId) {
                    return
                }
                // The raw customContent is parsed separately from customContentBean. Its
                // channelName and channelType are what the busy replies and setChannel use.
                val contentBean = k_2.h(
                    message.customContent, CustomContentBean::class.java
                )
                when {
                    // The line counts as busy if any one of these holds: an in-app call, a system
                    // telephony call, or a conference room whose process is not NONE.
                    CallManager.checkIsCalling(false) || AppUtil.isSystemTelephonyCalling(this@MainActivity) || ConferenceController.getInstance().viewState.roomProcess.get() != ViewState.RoomProcess.NONE -> {
                        // 正在通话中，告知对方忙线
                        if (message.customContentBean != null && message.groupId != CallManager.mChannel) {
                            GroupVoiceCallManger.getInstance().hangupByOthers(
                                receive = message.receiver,
                                channelId = contentBean.channelName,
                                channelType = contentBean.channelType,
                                reasonType = 2
                            )
                            // 转发消息给对端
                            val businessCustomContent = message.customContentBean
                            if (businessCustomContent != null) {
                                GroupVoiceCallManger.getInstance().sendIMNormalMessage(
                                    message.groupId,
                                    myImUserId,
                                    message.fromId,
                                    myImUserId,
                                    105,
                                    (VoiceTelephoneTimerUtils.time / 1000).toInt(),
                                    businessCustomContent.businessID,
                                    businessCustomContent.channelType,
                                    null
                                )
                            }
                        }

                    }

                    else -> {
                        // Only an explicit false stops here. If the foreground LiveData has no
                        // value yet, the call still rings.
                        if (getAppViewModel().isCurrentRunningForegrounded().value == false) {
                            return
                        }
                        // Expired invites are dropped without a busy reply, unlike an unknown
                        // caller below.
                        if (CallManager.isCallExpired(message.groupId, message.timestamp.toLong())) {
                            return
                        }
                        // 找不到发起人则直接返回忙线
                        if (getAppViewModel().getContactUserInfo(
                                message.fromId, tenantId
                            ) == null
                        ) {
                            GroupVoiceCallManger.getInstance().hangupByOthers(
                                receive = message.receiver,
                                channelId = contentBean.channelName,
                                channelType = contentBean.channelType,
                                reasonType = 1
                            )
                            return
                        }
                        // Both false and null lead to the looping ringtone with vibration. Only
                        // true keeps the call silent.
                        when (getAppViewModel().getContactUserInfo(
                            message.fromId, tenantId
                        )?.isNoDisturb) {
                            false -> {
                                MediaPlayerUtil.playMusic(
                                    stream = MediaPlayerUtil.isAllowNotification(),
                                    isLoop = true,
                                    id = R.raw.ringtone_call_calling,
                                    isVibrate = MediaPlayerUtil.isAllowNotification(),
                                    finishTimer = true
                                )
                            }

                            true -> {
                                // 免打扰不响铃
                                MediaPlayerUtil.playMusic()
                            }

                            else -> {
                                MediaPlayerUtil.playMusic(
                                    stream = MediaPlayerUtil.isAllowNotification(),
                                    isLoop = true,
                                    id = R.raw.ringtone_call_calling,
                                    isVibrate = MediaPlayerUtil.isAllowNotification(),
                                    finishTimer = true
                                )
                            }
                        }
                        getAppViewModel().getContactUserInfo(
                            message.fromId, tenantId
                        )?.let {
                            // 获取发起人信息
                            val selfUser = it
                            // 对发起入进行设置
                            GroupVoiceCallManger.getInstance().invitedUserList.add(
                                VoiceCallUserStatusBean.getDefault(
                                    user = selfUser, isSelf = true, channelId = message.groupId
                                )
                            )
                            // The status is set with a synchronous assignment rather than
                            // postValue so that it already reads CALL_IN when
                            // GroupVoiceCallActivity starts two steps later. postValue would only
                            // apply on a later main-thread pass.
                            getEventViewModel().callPhoneStatus.value = CallStatusType.CALL_IN.type
                            GroupVoiceCallManger.getInstance().setChannel(
                                contentBean.channelName, message.fromId ?: ""
                            )

                            val intent = Intent(
                                this, GroupVoiceCallActivity::class.java
                            )
                            // Both group channel types turn the group UI on. Any other type leaves
                            // the existing setting unchanged instead of resetting it to false.
                            if (message.customContentBean.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type) {
                                GroupVoiceCallManger.getInstance().setShowGroupUI(true)
                            } else if (message.customContentBean.channelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type) {
                                GroupVoiceCallManger.getInstance().setShowGroupUI(true)
                            }
                            // The business id and channel type are stored on CallManager before
                            // the call activity starts.
                            CallManager.mBusinessID =
                                message.customContentBean.businessID
                            CallManager.mChannelType =
                                message.customContentBean.channelType
                            intent.putExtra("friendUserId", message.customContentBean.friendUserId)
                            intent.putExtra("imUserId", message.fromId)
                            // imUserId and fromImUserId both carry the sender's id.
                            intent.putExtra("fromImUserId", message.fromId)
                            intent.putExtra("groupId", contentBean.channelName)
                            intent.putExtra("myTenantId", tenantId)
                            // 被叫振铃，当收到C2C音视频消息时，当前设置为呼入回调
                            intent.putExtra("type", CallStatusType.CALL_IN.type)
                            startActivity(intent)
                        }
                    }
                }
            }

            3 -> {
                // Type 3 is handled only when it comes from this user's own id. In that case the
                // status is posted before the incoming UI is dismissed. Type 3 from anyone else
                // falls through and does nothing.
                if (message.fromId == myImUserId) {
                    if (GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.CALL_IN.type) {
                        MediaPlayerUtil.playMusic()
                        GroupVoiceCallManger.getInstance()
                            .handlerVoice(6, message.fromId)
                        getEventViewModel().callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                        dismissIncomingCallUiIfNeeded(resolveC2CCallChannelId(message))
                    }
                    return
                }
            }

            104 -> {
                // 收到群推送，隐藏通知栏
                dismissIncomingCallUiIfNeeded(resolveC2CCallChannelId(message))

                val channelId = message.groupId
                // The notification is always dismissed, but the status is cleared and ringing
                // stopped only for this user's own receipt on the current channel.
                if (channelId == GroupVoiceCallManger.getInstance().channel
                    && message.receiver == GroupVoiceCallManger.getInstance().myImUserId
                ) {
                    // 有一个人加入，直接取消呼叫中的阴影页面
                    getEventViewModel().callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                    MediaPlayerUtil.playMusic()
                }
            }
        }
    }
}
