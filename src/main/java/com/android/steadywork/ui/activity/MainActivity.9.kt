package com.android.steadywork.ui.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.WindowInfoTracker
import com.android.steadywork.BuildConfig
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.ext.loginIMToMain
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.push.PushUtil
import com.android.steadywork.app.telecom.CallTelecomHelper
import com.android.steadywork.app.util.FoldingFeatureObserver
import com.android.steadywork.app.util.InternalDeviceInfo
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.app.util.PreviewZoomMediaLoader
import com.android.steadywork.app.util.VoiceTelephoneTimerUtils
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import com.android.steadywork.data.model.bean.event.EventGroupConversationBean
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import com.android.steadywork.data.model.bean.req.Net138CodeBean
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.bean.workspace.ScheduleRemindBean
import com.android.steadywork.data.model.bean.workspace.TodoRemindBean
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.bean.ConversationInfo
import com.im.imsdk.listener.SyncMessageListener
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.util.SocketDataUtil
import com.meeting.data.model.SimpleInfoBean
import com.previewlibrary.ZoomMediaLoader
import java.util.Locale
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.util.getNotificationManager
import me.hgj.jetpackmvvm.state.ResultState
import org.greenrobot.eventbus.EventBus
import u7.d

/**
 * Main screen host. It wires up view-model results and app events in createObserver, handles an
 * accepted incoming call from the launching intent, and starts the config, login and IM requests.
 */
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {
    companion object {
        /**
         * This lives in the companion object, so it is shared by every instance and is not reset
         * when the activity is recreated.
         */
        var isDrawerOpen = false // 标记当前侧边菜单是否打开
    }


    var exitTime: Long = 0

    /**
     * App配置监听对象
     */
    private var getConfigResultObserver: Observer<ResultState<ConfigResponse>>? = null

    /**
     * 企业应用列表监听对象
     */
    private var getEnterpriseAppResultObserver: Observer<ResultState<MutableList<EnterpriseAppBean>>>? =
        null

    /**
     * 侧边菜单锁定监听对象
     */
    private var mainDrawerLockObserver: Observer<Boolean>? = null

    /**
     * 登录成功监听对象
     */
    private var loginSuccessObserver: Observer<Boolean>? = null

    /**
     * 批量群信息获取监听对象
     */
    private var getBatchGroupResultObserver: Observer<ResultState<MutableList<SGroupInfoBean>>>? =
        null

    /**
     * 群成员列表监听对象
     */
    private var getGroupUserResultObserver: Observer<ResultState<MutableList<SGroupUserInfoBean>>>? =
        null

    /**
     * 群信息获取监听对象(根据推送)
     */
    private var getBatchGroupByPushResultObserver: Observer<ResultState<MutableList<SGroupInfoBean>>>? =
        null

    /**
     * 所有水印获取监听对象
     */
    private var getWaterMarkResultObserver: Observer<ResultState<MutableList<WaterMarkBean>>>? =
        null

    /**
     * 前台运行状态监听对象
     */
    private var isCurrentRunningForegroundedObserver: Observer<Boolean>? = null
    private var contactLoadCompletedEventObserver: Observer<Boolean>? = null
    private var callPhoneStatusObserver: Observer<Int>? = null
    private var callFloatWindowTextObserver: Observer<String>? = null
    private var imWebSocketConnectStatusObserver: Observer<Boolean>? = null

    /**
     * 切换公司成功被监听对象
     */
    private var switchCompanySuccessObserver: Observer<Boolean>? = null
    private var openPageBySchemeObserver: Observer<Uri>? = null
    private var net138CodeEventObserver: Observer<Net138CodeBean>? = null
    private var getMeetingInfoByMeetingNumObserver: Observer<ResultState<SimpleInfoBean?>>? = null
    private var getAllMeResultObserver: Observer<ResultState<MutableList<UserInfo>>>? = null


    /**
     *  日程提醒
     */
    private var getScheduleReminderResultObserver: Observer<ResultState<MutableList<ScheduleRemindBean>>>? =
        null
    private var tokenObserver: Observer<String>? = null

    /**
     *  待办提醒
     */
    private var getTodoReminderResultObserver: Observer<ResultState<MutableList<TodoRemindBean>>>? =
        null

    var isUserCallStatusGetting = false

    private var mOnBackPressedCallback: OnBackPressedCallback? = null

    /**
     * Observers passed to observe(this) detach when this activity is destroyed. Observers passed
     * to observeForever stay attached until removeObserver is called with that same instance,
     * which is why each of those instances is kept in a field.
     */
    override fun createObserver() {
        super.createObserver()
        // getEnterpriseResult has a second observer further down, so both handlers run on every
        // emission.
        requestLoginRegisterViewModel.autoLoginResult.observe(this) {
            createObserverLambda33(this, it)
        }
        requestLoginRegisterViewModel.getEnterpriseResult.observe(this) {
            createObserverLambda40(this, it)
        }
        val meetingInfoObserver: Observer<ResultState<SimpleInfoBean?>> =
            Observer { createObserverLambda42(this, it) }
        getMeetingInfoByMeetingNumObserver = meetingInfoObserver
        requestMeetingJoinModel.simpleInfoResult.observeForever(meetingInfoObserver)
        eventViewModel.selectFragment.observe(this) {
            createObserverLambda44(this, it)
        }
        val enterpriseAppObserver: Observer<ResultState<MutableList<EnterpriseAppBean>>> =
            Observer { createObserverLambda48(this, it) }
        getEnterpriseAppResultObserver = enterpriseAppObserver
        // removeObserver here receives the instance created just above, so it can only detach that
        // same object.
        requestUserViewModel.getEnterpriseAppResult.removeObserver(enterpriseAppObserver)
        requestUserViewModel.getEnterpriseAppResult.observeForever(enterpriseAppObserver)
        val net138CodeObserver: Observer<Net138CodeBean> =
            Observer { createObserverLambda50(this, it) }
        net138CodeEventObserver = net138CodeObserver
        eventViewModel.net138CodeEvent.observeForever(net138CodeObserver)
        eventViewModel.drawerLayoutWidth.observe(this) {
            createObserverLambda52(this, it)
        }
        requestManageDeviceViewModel.onlinePcDevicesResult.observe(this) {
            createObserverLambda55(this, it)
        }
        val allMeObserver: Observer<ResultState<MutableList<UserInfo>>> =
            Observer { createObserverLambda59(this, it) }
        getAllMeResultObserver = allMeObserver
        requestLoginRegisterViewModel.getAllMeResult.observeForever(allMeObserver)
        val drawerLockObserver: Observer<Boolean> = Observer { createObserverLambda61(this, it) }
        mainDrawerLockObserver = drawerLockObserver
        eventViewModel.mainDrawerLockEvent.observeForever(drawerLockObserver)
        eventViewModel.mainDrawerOpenEvent.observe(this) {
            createObserverLambda64(this, it)
        }
        // This is the second observer on getEnterpriseResult; it runs in addition to the first
        // one, not instead of it.
        requestLoginRegisterViewModel.getEnterpriseResult.observe(this) {
            createObserverLambda71(this, it)
        }
        requestLoginRegisterViewModel.selectEnterpriseResult.observe(this) {
            createObserverLambda75(this, it)
        }
        val waterMarkObserver: Observer<ResultState<MutableList<WaterMarkBean>>> =
            Observer { createObserverLambda78(this, it) }
        getWaterMarkResultObserver = waterMarkObserver
        requestLoginRegisterViewModel.getWaterMarkResult.observeForever(waterMarkObserver)
        val schemeObserver: Observer<Uri> = Observer { createObserverLambda81(this, it) }
        openPageBySchemeObserver = schemeObserver
        eventViewModel.openPageBySchemeEvent.removeObserver(schemeObserver)
        eventViewModel.openPageBySchemeEvent.observeForever(schemeObserver)
        requestLoginRegisterViewModel.getCountryListResult.observe(this) {
            createObserverLambda87(this, it)
        }
        val appTokenObserver: Observer<String> = Observer { createObserverLambda88(it) }
        tokenObserver = appTokenObserver
        // Unlike most stored observers here, this one is bound to the activity lifecycle, so it
        // detaches when the activity is destroyed.
        appViewModel.token.observe(this, appTokenObserver)
        val loginStatusObserver: Observer<Boolean> = Observer { createObserverLambda90(this, it) }
        loginSuccessObserver = loginStatusObserver
        appViewModel.loginStatus.removeObserver(loginStatusObserver)
        appViewModel.loginStatus.observeForever(loginStatusObserver)
        val foregroundObserver: Observer<Boolean> = Observer { createObserverLambda94(this, it) }
        isCurrentRunningForegroundedObserver = foregroundObserver
        appViewModel.isCurrentRunningForegrounded.removeObserver(foregroundObserver)
        appViewModel.isCurrentRunningForegrounded.observeForever(foregroundObserver)
        val webSocketObserver: Observer<Boolean> = Observer { createObserverLambda97(this, it) }
        imWebSocketConnectStatusObserver = webSocketObserver
        appViewModel.imWebSocketConnectStatus.removeObserver(webSocketObserver)
        appViewModel.imWebSocketConnectStatus.observeForever(webSocketObserver)
        val batchGroupObserver: Observer<ResultState<MutableList<SGroupInfoBean>>> =
            Observer { createObserverLambda101(this, it) }
        getBatchGroupResultObserver = batchGroupObserver
        requestGroupViewModel.getBatchGroupResult.removeObserver(batchGroupObserver)
        requestGroupViewModel.getBatchGroupResult.observeForever(batchGroupObserver)
        val contactLoadedObserver: Observer<Boolean> = Observer { createObserverLambda104(this, it) }
        contactLoadCompletedEventObserver = contactLoadedObserver
        eventViewModel.contactLoadCompletedEvent.removeObserver(contactLoadedObserver)
        eventViewModel.contactLoadCompletedEvent.observeForever(contactLoadedObserver)
        val phoneStatusObserver: Observer<Int> = Observer { createObserverLambda106(this, it) }
        callPhoneStatusObserver = phoneStatusObserver
        eventViewModel.callPhoneStatus.removeObserver(phoneStatusObserver)
        eventViewModel.callPhoneStatus.observeForever(phoneStatusObserver)
        val floatWindowTextObserver: Observer<String> = Observer { createObserverLambda108(it) }
        callFloatWindowTextObserver = floatWindowTextObserver
        eventViewModel.callFloatWindowText.removeObserver(floatWindowTextObserver)
        eventViewModel.callFloatWindowText.observeForever(floatWindowTextObserver)
        val groupUserObserver: Observer<ResultState<MutableList<SGroupUserInfoBean>>> =
            Observer { createObserverLambda111(this, it) }
        getGroupUserResultObserver = groupUserObserver
        requestGroupViewModel.getGroupUserResult.removeObserver(groupUserObserver)
        requestGroupViewModel.getGroupUserResult.observeForever(groupUserObserver)
        val configObserver: Observer<ResultState<ConfigResponse>> =
            Observer { createObserverLambda118(this, it) }
        getConfigResultObserver = configObserver
        requestConfigViewModel.getConfigResult.removeObserver(configObserver)
        requestConfigViewModel.getConfigResult.observeForever(configObserver)
        val switchCompanyObserver: Observer<Boolean> = Observer { createObserverLambda120(this, it) }
        switchCompanySuccessObserver = switchCompanyObserver
        eventViewModel.switchCompanySuccess.removeObserver(switchCompanyObserver)
        eventViewModel.switchCompanySuccess.observeForever(switchCompanyObserver)
        val batchGroupByPushObserver: Observer<ResultState<MutableList<SGroupInfoBean>>> =
            Observer { createObserverLambda125(this, it) }
        getBatchGroupByPushResultObserver = batchGroupByPushObserver
        requestGroupViewModel.getBatchGroupByPushResult.removeObserver(batchGroupByPushObserver)
        requestGroupViewModel.getBatchGroupByPushResult.observeForever(batchGroupByPushObserver)
        val scheduleReminderObserver: Observer<ResultState<MutableList<ScheduleRemindBean>>> =
            Observer { createObserverLambda129(this, it) }
        getScheduleReminderResultObserver = scheduleReminderObserver
        requestCalendarViewModel.getScheduleReminderResult.removeObserver(scheduleReminderObserver)
        requestCalendarViewModel.getScheduleReminderResult.observeForever(scheduleReminderObserver)
        val todoReminderObserver: Observer<ResultState<MutableList<TodoRemindBean>>> =
            Observer { createObserverLambda133(this, it) }
        getTodoReminderResultObserver = todoReminderObserver
        requestCalendarViewModel.getTodoReminderResult.removeObserver(todoReminderObserver)
        requestCalendarViewModel.getTodoReminderResult.observeForever(todoReminderObserver)
    }


    override fun initView(savedInstanceState: Bundle?) {
        if (BuildConfig.isWorkIM) {
            //加载工作im的头像为圆角
            mDatabind.ivHeader.i(100f, 100f, 100f, 100f)

        }

        /***处理来电通话行为 */
        intent?.let {
            // This path runs only when the activity is launched with the accept action for an
            // incoming call.
            if (it.action == "action_accept") {
                val notificationManager = getNotificationManager()
                // Only the notification with id 1231 is cancelled; other notifications stay
                // visible.
                notificationManager?.cancel(1231)
                //停止音乐播放
                MediaPlayerUtil.stopMusic()

                CallTelecomHelper.acceptIncomingCall()
                CallTelecomHelper.endIncomingCall(this)
                //处理拨打电话数据
                val callInAction = resolveCallInAction(intent)
                callInAction?.let { action ->
                    App.callInAction = action
                    // An empty or null businessId leaves the current CallManager.mBusinessID
                    // unchanged instead of clearing it.
                    if (!action.businessId.isNullOrEmpty()) {
                        CallManager.mBusinessID = action.businessId
                    }
                    var channelName = action.groupId
                    // The group voice channel is set only for calls that carry a group id. A null
                    // myImUserId is passed as an empty string.
                    if (!TextUtils.isEmpty(channelName)) {
                        GroupVoiceCallManger.instance.setChannel(
                            channelName, action.myImUserId ?: ""
                        )
                        GroupVoiceCallManger.instance.fromImUserId = action.fromId
                    }
                }
            }
        }
        initDrawLayout()
        //加载大图预览
        ZoomMediaLoader.getInstance().init(PreviewZoomMediaLoader())
        // Setting false notifies active observers, so a true value from an earlier session does
        // not carry over.
        eventViewModel.contactLoadCompletedEvent.value = false

        // The back callback is registered only when one has been assigned; when the field is null,
        // the default back handling stays in place.
        mOnBackPressedCallback?.let {
            onBackPressedDispatcher.addCallback(this@MainActivity, it)
        }
        // 区号列表为空时请求
        if (appViewModel.countryList.isEmpty()) {
            requestLoginRegisterViewModel.getCountryList()
        }

        VoiceTelephoneTimerUtils.setListener { time: String ->
            initViewLambda11(this, time)
        }

        BaseManager.getInstance().setSyncMessageListener(object : SyncMessageListener {
            override fun syncMessageSuccess(groupId: String?, count: Int) {
                // Empty group ids and groups with no local conversation are skipped, so no event
                // is posted for them.
                if (!TextUtils.isEmpty(groupId)) {
                    val groupConversationInfoBean: ConversationInfo? =
                        SocketDataUtil.getGroupConversationInfo(groupId, false)
                    if (groupConversationInfoBean != null) {
                        // The unread count is read again from local data before posting, so
                        // subscribers receive the count after the sync.
                        groupConversationInfoBean.setLocationUnreadCount(
                            SocketDataUtil.getChatUnreadMessageCount(groupId)
                        )
                        EventBus.getDefault()
                            .post(
                                EventGroupConversationBean(groupConversationInfoBean)
                            )
                    }
                }
            }
        })
        PushUtil.setPushEnabled(true);
        // The OneSignal setup runs only when pushType is 1.
        if (App.pushType == 1) {
            setOneSignalManager()
        }
        initIMListener()

        //处理从推送栏打开的
        if (App.openedPushBean != null) {
            handlerOpenedPush(App.openedPushBean!!)
        }
        //初始化 config及refreshUserInfo
        initConfigAndRefreshUserInfo()

    }

    fun isFoldableDevice(activity: Activity) {
        val wit = WindowInfoTracker.getOrCreate(activity)
        lifecycleScope.launch {
            // Collection stops when the lifecycle drops below STARTED and restarts on return. Each
            // call to this method launches another collector.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                wit.windowLayoutInfo(activity).collect { layoutInfo ->
                    val newState = FoldingFeatureObserver.getFoldState(layoutInfo)
                    Log.d("deskMode", "newState:$newState")
                    // This value is overwritten on every layout change, so it always reflects the
                    // latest window layout info.
                    InternalDeviceInfo.isFoldable = FoldingFeatureObserver.isFoldableDevice(layoutInfo)


                }
            }
        }
    }

    /**
     * 初始化 config及refreshUserInfo
     */
    fun initConfigAndRefreshUserInfo() {
        // The timer service is started before the config, login and enterprise requests below are
        // sent.
        BaseManager.getInstance().startTimerService()
        getConfig()
        requestLoginRegisterViewModel.autoLogin()
        // IM login is triggered only when the IM login status is not 1.
        if (BaseManager.getInstance().getLoginStatus() != 1) {
            loginIMToMain()
        }
        requestLoginRegisterViewModel.getEnterprise()
        requestUserViewModel.getEnterpriseApp()
        //获取该用户所拥有的所有的组织身份下的信息（用户id，企业id）
        requestLoginRegisterViewModel.getAllMe()
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        try {
            val groupVoiceCallManger: GroupVoiceCallManger = GroupVoiceCallManger.instance
            groupVoiceCallManger.saveStopTelephoneMessage()
            //取出待处理的scheme打开页面事件
            val urlScheme =
                eventViewModel.openPageBySchemeEvent.value
            // The pending scheme is consumed by setting the value to null before it is handled, so
            // it is processed once. Observers of this event are notified with null.
            if (urlScheme != null) {
                eventViewModel.openPageBySchemeEvent.value = null
                d.f(
                    TAG,
                    "openPageBySchemeObserver host:" + urlScheme.getHost()
                )
                // The host is lowercased with Locale.ROOT, so its case and the device locale do
                // not affect the match with "card".
                if (urlScheme.getHost()
                        ?.lowercase(Locale.ROOT) == "card"
                ) {
                    // card 类型暂不处理
                }
            }

            // The posted block runs in a later main-thread message, so exceptions it throws are
            // not caught by this try.
            mainHandler.post { lazyLoadDataLambda139(this@MainActivity) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // This call is outside the try, so it runs after 2000 ms even if the steps above throw.
        mainHandler.postDelayed({ lazyLoadDataLambda140(this@MainActivity) }, 2000)
    }


}
