package com.android.steadywork.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.ReceivedShareManager
import com.android.steadywork.app.push.PushUtil
import com.android.steadywork.app.service.ForegroundService
import com.android.steadywork.app.service.MeetingForegroundService
import com.android.steadywork.app.telecom.CallTelecomHelper
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.app.util.NotificationUtils
import com.android.steadywork.app.util.SyncManager
import com.android.steadywork.app.util.VoiceTelephoneTimerUtils
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import com.android.steadywork.data.model.bean.req.Net138CodeBean
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.bean.workspace.ScheduleRemindBean
import com.android.steadywork.data.model.bean.workspace.TodoRemindBean
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.viewmodel.state.MainViewModel
import com.hjq.permissions.XXPermissions
import com.im.imsdk.bean.resp.UserCallStatusBean
import com.im.imsdk.common.HttpClientUtils
import com.im.imsdk.event.IMEventManager
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.socket.IMWebSocketClient
import com.im.imsdk.v1.V2TIMConversationListener
import com.im.imsdk.v1.V2TIMManager
import com.meeting.data.model.SimpleInfoBean
import com.meeting.manager.ConferenceController
import me.hgj.jetpackmvvm.ext.util.getNotificationManager
import me.hgj.jetpackmvvm.state.ResultState
import org.greenrobot.eventbus.EventBus
import kotlin.system.exitProcess

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    private var tokenObserver: Observer<String>? = null
    private var contactLoadCompletedEventObserver: Observer<Boolean>? = null
    private var callFloatWindowTextObserver: Observer<String>? = null
    private var callPhoneStatusObserver: Observer<Int>? = null
    private var openPageBySchemeObserver: Observer<Uri>? = null
    private var switchCompanySuccessObserver: Observer<Boolean>? = null
    private var isCurrentRunningForegroundedObserver: Observer<Boolean>? = null
    private var mainDrawerLockObserver: Observer<Boolean>? = null
    private var imWebSocketConnectStatusObserver: Observer<Boolean>? = null
    private var net138CodeEventObserver: Observer<Net138CodeBean>? = null
    private var loginSuccessObserver: Observer<Boolean>? = null

    private var defaultTabBarIndex: Int = 0
    private var mOnBackPressedCallback: OnBackPressedCallback? = null
    private var isNewIntent: Boolean = false

    /**
     * Kept as one field so that onDestroy removes the same instance that was registered.
     */
    private val v2TIMConversationListener: V2TIMConversationListener =
        object : V2TIMConversationListener() {}

    override fun onDestroy() {
        super.onDestroy()

        Log.e("TAG", "MainActivity: onDestroy  " + this)

        //退出时，停止轮询oneSignalId
        stopPollOneSignalId()
        // isDrawerOpen is shared by all instances through the companion, so destroying any
        // MainActivity resets it.
        isDrawerOpen = false
        mOnBackPressedCallback = null
        val groupVoiceCallManger = GroupVoiceCallManger.getInstance()
        groupVoiceCallManger.setCallHandling(false)
        ReceivedShareManager.clearMessageBean()
        EventBus.getDefault().unregister(this)
        IMEventManager.unregister(this)
        unregisterNetWorkChangeReceiver()
        var isHalt = false
        var ex: java.lang.Exception? = null
        // Call teardown runs inside try so that any exception is only printed and the observer and
        // listener removal below still runs.
        try {
            if (CallManager.checkIsCalling(false)) {
                // 当前正在通话
                val channelType = CallManager.mChannelType
                if (channelType == UserCallStatusBean.ChannelType.SINGLE_VIDEO.type
                    || channelType == UserCallStatusBean.ChannelType.SINGLE_VOICE.type
                ) {
                    // isHalt marks that a live call is being ended by this destroy; it also
                    // decides whether ForegroundService is stopped and whether the process exits.
                    isHalt = true
                    // 当前是 1v1 音视频通话
                    val myInfoBean = appViewModel.getMyUserInfo()
                    // With no user info, no hang-up signal is sent, but the status is still reset
                    // and the socket still closed.
                    myInfoBean?.run {
                        // The handlerVoice code depends on the call state: connected, outgoing and
                        // incoming each send a different one, and any other state sends nothing.
                        if (groupVoiceCallManger.getCallPhoneStatus() == CallStatusType.CALLING.type) {
                            groupVoiceCallManger.handlerVoice(2, imUserId)
                        } else if (groupVoiceCallManger.getCallPhoneStatus() == CallStatusType.CALL_OUT.type) {
                            MediaPlayerUtil.playMusic()
                            groupVoiceCallManger.handlerVoice(4, imUserId)
                        } else if (groupVoiceCallManger.getCallPhoneStatus() == CallStatusType.CALL_IN.type) {
                            MediaPlayerUtil.playMusic()
                            groupVoiceCallManger.handlerVoice(3, imUserId)
                        }
                    }
                    // postValue delivers asynchronously, so observers see NOTHING later, not
                    // within this call.
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                    BaseManager.getInstance().stopTimerService(3)
                    BaseManager.getInstance().closeWebSocket()
                } else if (channelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type
                    || channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type
                ) {
                    isHalt = true
                    MediaPlayerUtil.playMusic()
                    // 发送结束通知
                    val businessID = groupVoiceCallManger.getChannel()
                    val myImUserId = groupVoiceCallManger.myImUserId
                    SyncManager.syncVoiceCall(businessID, myImUserId, 2)
                    groupVoiceCallManger.hangup()
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                    BaseManager.getInstance().stopTimerService(4)
                    BaseManager.getInstance().closeWebSocket()
                }
            }
            //关闭会议前台service
            val channelName = ConferenceController.getInstance().roomState.meetingId.get()
            // The meeting service is stopped only while a meeting id is set and notifications can
            // be shown.
            if (channelName.isNotEmpty()) {
                if (NotificationUtils.canShowNotification(
                        App.instance
                    )
                ) {
                    MeetingForegroundService.stopService(App.instance.applicationContext)
                }
            }
            // 关闭应用
            if (isHalt && NotificationUtils.canShowNotification(App.instance)) {
                ForegroundService.stopService(App.instance.applicationContext)
            }
        } catch (e: java.lang.Exception) {
            ex = e
        } finally {
            ex?.printStackTrace()
        }
        //移除各种监听器
        openPageBySchemeObserver?.let {
            eventViewModel.openPageBySchemeEvent.removeObserver(it)
        }
        loginSuccessObserver?.let {
            appViewModel.loginStatus.removeObserver(it)
        }
        imWebSocketConnectStatusObserver?.let {
            appViewModel.imWebSocketConnectStatus.removeObserver(it)
        }
        callFloatWindowTextObserver?.let {
            eventViewModel.callFloatWindowText.removeObserver(it)
        }
        callPhoneStatusObserver?.let {
            eventViewModel.callPhoneStatus.removeObserver(it)
        }
        getBatchGroupResultObserver?.let {
            requestGroupViewModel.getBatchGroupResult.removeObserver(it)
        }
        contactLoadCompletedEventObserver?.let {
            eventViewModel.contactLoadCompletedEvent.removeObserver(it)
        }
        isCurrentRunningForegroundedObserver?.let {
            appViewModel.isCurrentRunningForegrounded.removeObserver(it)
        }
        tokenObserver?.let {
            appViewModel.token.removeObserver(it)
        }
        getGroupUserResultObserver?.let {
            requestGroupViewModel.getGroupUserResult.removeObserver(it)
        }
        getConfigResultObserver?.let {
            requestConfigViewModel.getConfigResult.removeObserver(it)
        }
        switchCompanySuccessObserver?.let {
            eventViewModel.switchCompanySuccess.removeObserver(it)
        }
        getBatchGroupByPushResultObserver?.let {
            requestGroupViewModel.getBatchGroupByPushResult.removeObserver(it)
        }
        getScheduleReminderResultObserver?.let {
            requestCalendarViewModel.getScheduleReminderResult.removeObserver(it)
        }
        getTodoReminderResultObserver?.let {
            requestCalendarViewModel.getTodoReminderResult.removeObserver(it)
        }
        getWaterMarkResultObserver?.let {
            requestLoginRegisterViewModel.getWaterMarkResult.removeObserver(it)
        }
        mainDrawerLockObserver?.let {
            eventViewModel.mainDrawerLockEvent.removeObserver(it)
        }
        getAllMeResultObserver?.let {
            requestLoginRegisterViewModel.getAllMeResult.removeObserver(it)
        }
        getMeetingInfoByMeetingNumObserver?.let {
            requestMeetingJoinModel.simpleInfoResult.removeObserver(it)
        }
        net138CodeEventObserver?.let {
            eventViewModel.net138CodeEvent.removeObserver(it)
        }
        getEnterpriseAppResultObserver?.let {
            requestUserViewModel.getEnterpriseAppResult.removeObserver(it)
        }

        //清除推送各种回调
        PushUtil.clearNotificationOpenedHandler()
        PushUtil.clearNotificationWillShowInForegroundHandler()
        //去除相关通知控制
        VoiceTelephoneTimerUtils.removeListener()
        //清除IM相关的一些回调监听
        BaseManager.getInstance().setSyncMessageListener(null)
        V2TIMManager.getConversationManager().removeConversationListener(v2TIMConversationListener)
        if (isHalt) {
            // The process is killed only when a 1v1 or group call was torn down above, and only
            // after every listener and push handler has been cleared, so nothing from this
            // instance is left registered.
            exitProcess(0)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Set before the null check, so even a null intent marks the activity as re-entered.
        isNewIntent = true
        if (intent == null) {
            return
        }
        // Keeps the current tab index when the extra is absent.
        defaultTabBarIndex = intent.getIntExtra("defaultTabBarIndex", defaultTabBarIndex)
        // A recreate request skips the call-accept handling entirely.
        if (intent.getBooleanExtra("isRecreate", false)) {
            recreate()
        } else {
            val action = intent.action
            if ("action_accept" == action) {
                //关闭铃声，关闭通知
                val notificationManager = getNotificationManager(this@MainActivity)
                // Cancels the notification posted under id 1231; the ringtone is stopped next.
                notificationManager?.cancel(1231)
                MediaPlayerUtil.stopMusic()
                //接入系统电话服务
                CallTelecomHelper.acceptIncomingCall()
                CallTelecomHelper.endIncomingCall(this@MainActivity)
                val callInAction = resolveCallInAction(intent)
                // With no resolved action, App.callInAction and the call managers are left
                // unchanged.
                if (callInAction != null) {
                    App.callInAction = callInAction
                    // An empty businessId does not overwrite the one already held by CallManager.
                    if (!TextUtils.isEmpty(callInAction.businessId)) {
                        CallManager.mBusinessID = callInAction.businessId
                    }
                    if (!TextUtils.isEmpty(callInAction.groupId)) {
                        GroupVoiceCallManger.getInstance().setChannel(
                            callInAction.groupId,
                            callInAction.myImUserId ?: ""
                        )
                        GroupVoiceCallManger.getInstance().fromImUserId = callInAction.fromId
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A pending share is only sent while the IM socket is available; otherwise it stays in
        // App.shareUri for a later resume.
        if (App.shareUri != null && IMWebSocketClient.isAvailable) {
            ReceivedShareManager.shareFile(
                this,
                App.shareUri!!,
                appViewModel.currentTenantId.value ?: 0
            )
            // Cleared after sending so the same file is not shared again on the next resume.
            App.shareUri = null
        }
        if (IMWebSocketClient.isAvailable) {
            getUserCallStatus()
        }
    }

    override fun onStart() {
        super.onStart()
        //安卓13以上请求通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XXPermissions.with(this)
                .permission(Manifest.permission.POST_NOTIFICATIONS)
                .interceptor(PermissionInterceptor())
                .request { permissions: List<String?>?, all: Boolean ->
                    startPollOneSignalId()
                }
            return
        }
        //开始轮询oneSignalId,在用户授权状态更新之后才开始轮询
        startPollOneSignalId()
    }


    fun postMyCallInfo(channelName: String) {
        val info = HashMap<String, Any>()
        info["channelName"] = channelName
        // Status 4 is sent with mic, video and occupied all set to "0".
        info["status"] = 4
        val extendValue = HashMap<String, String>()
        extendValue["isOpenMic"] = "0"
        extendValue["isOpenVideo"] = "0"
        extendValue["isOccupied"] = "0"
        val myInfoBean = appViewModel.getMyUserInfo("")
        // The user fields are added only when user info is present; otherwise extendValue carries
        // just the three flags.
        if (myInfoBean != null) {
            extendValue["tenantId"] = myInfoBean.tenantId.toString()
            extendValue["imUserId"] = myInfoBean.imUserId
            extendValue["avatar"] = myInfoBean.avatar
            extendValue["nickName"] = myInfoBean.nickName
            extendValue["steadyWorkUserId"] = myInfoBean.steadyWorkUserId
        }
        info["extendValue"] = extendValue
        val imUserId = appViewModel.getMyUserInfo()?.imUserId ?: ""
        // $1 is replaced by the IM user id, so a missing id gives "/usercallstatus".
        HttpClientUtils.post("$1/usercallstatus".replace("$1", imUserId, false), info,
            object : HttpClientUtils.HttpCallback() {
                // Both callbacks only call super, so the result of the post is not acted on here.
                override fun onResponseBody(responseBody: String) {
                    super.onResponseBody(responseBody)
                }

                override fun onCallFailure(error: String) {
                    super.onCallFailure(error)
                }
            })
    }

    companion object {
        private var isDrawerOpen = false
        fun setDrawerOpen(drawerOpen: Boolean) {
            isDrawerOpen = drawerOpen
        }

        fun isDrawerOpen() = isDrawerOpen
    }

    var exitTime: Long = 0

    var isUserCallStatusGetting = false

    /**
     * These observers are kept as fields so onDestroy can remove the exact instances; a null field
     * means that observer was never created and its removal is skipped.
     */
    private var getBatchGroupResultObserver: Observer<ResultState<List<SGroupInfoBean>>>? = null
    private var getMeetingInfoByMeetingNumObserver: Observer<ResultState<SimpleInfoBean>>? = null
    private var getGroupUserResultObserver: Observer<ResultState<List<SGroupUserInfoBean>>>? = null
    private var getConfigResultObserver: Observer<ResultState<ConfigResponse?>>? = null
    private var getBatchGroupByPushResultObserver: Observer<ResultState<List<SGroupInfoBean>>>? =
        null
    private var getScheduleReminderResultObserver: Observer<ResultState<List<ScheduleRemindBean>>>? =
        null
    private var getTodoReminderResultObserver: Observer<ResultState<List<TodoRemindBean>>>? = null
    private var getWaterMarkResultObserver: Observer<ResultState<List<WaterMarkBean>>>? = null
    private var getAllMeResultObserver: Observer<ResultState<List<UserInfo>>>? = null
    private var getEnterpriseAppResultObserver: Observer<ResultState<MutableList<EnterpriseAppBean>>>? =
        null


}
