/*
 * Hosts the app's main screen. On a phone it is one layout with a side drawer; on a pad it also
 * holds MainFragment on one side and PadMainFragment on the other, and keeps the drawer as wide as
 * the fragment_container pane. Setup in onCreate, createObserver and initView fires the config,
 * auto-login, enterprise, profile and contact requests, and their LiveData results come back
 * through the companion and private observe handlers, which write caches, appViewModel and
 * eventViewModel. Incoming one-to-one, group and meeting calls arrive as IM events, call-accept
 * intents or the server call-status query, and they are routed through
 * eventViewModel.callPhoneStatus and GroupVoiceCallManger before GroupVoiceCallActivity opens.
 * Observers registered with observeForever are kept in fields so that onDestroy can remove them,
 * and onDestroy also ends a running call and may end the process.
 */
package com.android.steadywork.ui.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.GravityCompat
import androidx.core.view.doOnLayout
import androidx.core.view.doOnNextLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.window.layout.WindowInfoTracker
import c8.ClipboardUtil
import c8.JsonUtil
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.android.steadywork.BuildConfig
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.config.UrlConfig
import com.android.steadywork.app.constant.Constants
import com.android.steadywork.app.db.ContactUserDbController
import com.android.steadywork.app.db.ExternalFriendDbController
import com.android.steadywork.app.db.ExternalFriendDeleteDbController
import com.android.steadywork.app.db.SGroupsDbController
import com.android.steadywork.app.event.AppViewModel
import com.android.steadywork.app.event.TelephoneCallFloatWindowTextEvent
import com.android.steadywork.app.event.TelephoneCallStatusEvent
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.ext.isPadDevice
import com.android.steadywork.app.ext.jumpLogin
import com.android.steadywork.app.ext.loginIMToMain
import com.android.steadywork.app.ext.openBrowser
import com.android.steadywork.app.ext.showAppUpdateDialog
import com.android.steadywork.app.ext.showCommonAlertDialog
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.app.ext.startChatActivity
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupMemberManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.InAppCallFloatManager
import com.android.steadywork.app.manger.NotificationCallManager
import com.android.steadywork.app.manger.ReceivedShareManager
import com.android.steadywork.app.manger.SGroupManager
import com.android.steadywork.app.onesignal.CallInAction
import com.android.steadywork.app.push.PushUtil
import com.android.steadywork.app.receiver.NetworkChangeMonitor
import com.android.steadywork.app.service.ForegroundService
import com.android.steadywork.app.service.MeetingForegroundService
import com.android.steadywork.app.telecom.CallTelecomHelper
import com.android.steadywork.app.telecom.IncomingCallActivity
import com.android.steadywork.app.util.ApkDownloadManager
import com.android.steadywork.app.util.AppUtil
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.CountryUtil
import com.android.steadywork.app.util.EmojiUtil
import com.android.steadywork.app.util.FoldingFeatureObserver
import com.android.steadywork.app.util.InternalDeviceInfo
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.app.util.NotificationUtils
import com.android.steadywork.app.util.PackageUtil
import com.android.steadywork.app.util.PreviewZoomMediaLoader
import com.android.steadywork.app.util.SyncManager
import com.android.steadywork.app.util.ToastUtil
import com.android.steadywork.app.util.VoiceTelephoneTimerUtils
import com.android.steadywork.app.widget.watermaster.WaterMarkManager
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.ContactInfoBean
import com.android.steadywork.data.model.bean.CountryRespBean
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.FragmentBean
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.event.EventGroupConversationBean
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import com.android.steadywork.data.model.bean.me.PreviewPictureInfo
import com.android.steadywork.data.model.bean.pc.PcInfoBean
import com.android.steadywork.data.model.bean.req.Net138CodeBean
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.bean.resp.LoginResp
import com.android.steadywork.data.model.bean.videochat.CustomContentBean
import com.android.steadywork.data.model.bean.videochat.MessageContentBean
import com.android.steadywork.data.model.bean.voicecall.VoiceCallUserStatusBean
import com.android.steadywork.data.model.bean.workspace.ScheduleRemindBean
import com.android.steadywork.data.model.bean.workspace.TodoRemindBean
import com.android.steadywork.data.model.enums.ApplicationType
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.data.model.enums.UpdateAvatarType
import com.android.steadywork.data.model.enums.UserInfoDisplayEnum
import com.android.steadywork.data.model.enums.WorkStatusEnum
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.activity.h5.WebCloudActivity
import com.android.steadywork.ui.activity.h5.WebH5Activity
import com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
import com.android.steadywork.ui.floatview.FloatUtils
import com.android.steadywork.ui.fragment.MainFragment
import com.android.steadywork.ui.fragment.PadMainFragment
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment
import com.android.steadywork.ui.fragment.contact.ContactCompanyFragment
import com.android.steadywork.ui.fragment.me.collect.CollectMsgListFragment
import com.android.steadywork.ui.activity.pad.PadFullScreenActivity
import com.android.steadywork.ui.fragment.login.ChooseCompanyFragment
import com.android.steadywork.ui.fragment.me.PreviewPictureFragment
import com.android.steadywork.ui.fragment.me.SettingFragment
import com.android.steadywork.ui.fragment.pc.PcLoginListFragment
import com.android.steadywork.ui.fragment.pc.PcToPhoneUnlockActivity
import com.android.steadywork.viewmodel.request.RequestCalendarViewModel
import com.android.steadywork.viewmodel.request.RequestConfigViewModel
import com.android.steadywork.viewmodel.request.RequestContactViewModel
import com.android.steadywork.viewmodel.request.RequestGroupViewModel
import com.android.steadywork.viewmodel.request.RequestLoginRegisterViewModel
import com.android.steadywork.viewmodel.request.RequestManageDeviceViewModel
import com.android.steadywork.viewmodel.request.RequestUserViewModel
import com.android.steadywork.viewmodel.state.MainViewModel
import com.hjq.permissions.XXPermissions
import com.im.imsdk.appExt.NotificationApplicationType
import com.im.imsdk.bean.ConversationInfo
import com.im.imsdk.bean.message.SystemMessageBean
import com.im.imsdk.bean.message.TelephoneMessage
import com.im.imsdk.bean.resp.UserCallStatusBean
import com.im.imsdk.common.HttpClientUtils
import com.im.imsdk.conversation.Conversation
import com.im.imsdk.conversation.ConversationManager
import com.im.imsdk.event.GroupCallEndEvent
import com.im.imsdk.event.GroupCallInEvent
import com.im.imsdk.event.IMEventManager
import com.im.imsdk.event.MeetingCallEndEvent
import com.im.imsdk.event.MeetingCallInEvent
import com.im.imsdk.event.SystemNotificationEvent
import com.im.imsdk.event.TelephoneC2CCallInEvent
import com.im.imsdk.event.UserChangeEvent
import com.im.imsdk.event.WaterMarkEvent
import com.im.imsdk.group.GroupInfo
import com.im.imsdk.gson.GsonUtil
import com.im.imsdk.listener.SyncMessageListener
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.mapping.TenantImUserIdMapping
import com.im.imsdk.message.MessageCenter
import com.im.imsdk.push.PushBean
import com.im.imsdk.socket.IMWebSocketClient
import com.im.imsdk.util.SocketDataUtil
import com.im.imsdk.v1.V2TIMCallback
import com.im.imsdk.v1.V2TIMConversation
import com.im.imsdk.v1.V2TIMConversationListener
import com.im.imsdk.v1.V2TIMManager
import com.im.imsdk.v1.V2TIMValueCallback
import com.meeting.data.enum_.CallType
import com.meeting.data.model.DealnotificationReq
import com.meeting.data.model.MeetingCallingTypeReq
import com.meeting.data.model.SimpleInfoBean
import com.meeting.manager.ConferenceController
import com.meeting.state.ViewState
import com.meeting.ui.activity.MeetCallReminderActivity
import com.meeting.viewmodel.request.RequestMeetingJoinModel
import com.meeting.viewmodel.request.RequestRealTimeViewModel
import com.previewlibrary.ZoomMediaLoader
import com.tencent.qcloud.tuikit.tuichat.bean.bus.ForwardEvent
import java.io.File
import java.util.Locale
import java.text.DateFormat
import java.util.Date
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.parseStateAndRequestAttachedParameters
import me.hgj.jetpackmvvm.ext.util.getNotificationManager
import me.hgj.jetpackmvvm.ext.util.notificationManager
import me.hgj.jetpackmvvm.ext.util.toJson
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.state.ResultState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import u7.LogUtil
import u7.ThreadUtil

/**
 *
 * 描述　:App主页面
 *
 * Main screen host. It wires up view-model results and app events in createObserver, handles an
 * accepted incoming call from the launching intent, and starts the config, login and IM requests.
 */
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    /**
     * The handlers here take the activity as a parameter and reach its private members, which
     * Kotlin allows from a companion object. The createObserver lambdas call them with this. Only
     * isDrawerOpen holds state, and that state is shared by every MainActivity instance.
     */
    companion object {
        /**
         * The drawer listener in initDrawLayout sets this on open and clears it on close, and the
         * back callback reads it. It lives in the companion, so it outlives any one activity,
         * which is why onDestroy resets it to false.
         */
        var isDrawerOpen = false

        /**
         * Receives getBatchGroupResult. onNewConversation requests it for a group whose cached
         * info has no avatar. parseState sends success to saveGroupList and failure to
         * onGroupListError.
         */
        private fun observeGroupList(activity: MainActivity, resultState: ResultState<List<SGroupInfoBean>>) {
            activity.parseState(
                resultState,
                { MainActivity.saveGroupList(activity, it) },
                { MainActivity.onGroupListError(it) }
            )
        }

        /**
         * A failed batch group request is dropped, so the conversation keeps whatever name and
         * avatar it already had.
         */
        private fun onGroupListError(error: AppException) {}

        /**
         * Caches every returned group with a true flag, then copies each group's fields into its
         * local conversation. updateConversationByGroupInfo skips any group that has no
         * conversation yet.
         */
        private fun saveGroupList(activity: MainActivity, data: List<SGroupInfoBean>) {
            SGroupManager.saveSGroupInfo(data, true)
            for (item in data) {
                activity.updateConversationByGroupInfo(item)
            }
        }

        /**
         * Starts a call-status query only when the delivered value is true, the stored connect
         * status is non-null and true, and the app is in the foreground. A null stored status
         * returns at once.
         */
        private fun onWebSocketStatus(activity: MainActivity, isConnect: Boolean) {
            val connected = appViewModel.imWebSocketConnectStatus.value ?: return
            if (isConnect.not()) return
            if (appViewModel.isCurrentRunningForegrounded.value != true) return
            if (!connected) return
            activity.getUserCallStatus()
        }

        /**
         * Runs on every change of eventViewModel.callPhoneStatus. The first delivery is skipped
         * because observeForever hands over the current value as soon as it registers, and that
         * value must not start ringtone or cleanup work. BUSY, TIME_OUT, REJECT_OTHER and ERROR
         * each post NOTHING, so they lead into the NOTHING branch on the next delivery, and the
         * shared call state is reset there.
         */
        private fun onCallStatusChanged(activity: MainActivity, status: Int) {
            if (activity.isFirstCallPhoneStatus) {
                activity.isFirstCallPhoneStatus = false
                return
            }
            when (status) {
                // Connected: calls playMusic with no arguments, starts the call timer, whose ticks
                // reach onCallTimeUpdated, and posts code 1 to EventBus subscribers.
                CallStatusType.CALLING.type -> {
                    MediaPlayerUtil.playMusic()
                    VoiceTelephoneTimerUtils.startTimer()
                    EventBus.getDefault().post(TelephoneCallStatusEvent(status, 1))
                }

                // Back to idle: destroys the float window and the group call manager, resets every
                // call field on eventViewModel, and puts the waiting text back on the float. The
                // text uses setValue, which must run on the main thread, and observeForever
                // observers are called there.
                CallStatusType.NOTHING.type -> {
                    InAppCallFloatManager.destroy()
                    MediaPlayerUtil.playMusic()
                    VoiceTelephoneTimerUtils.stopTimer()
                    GroupVoiceCallManger.getInstance().destroy()
                    eventViewModel.callRemoteUser.postValue(null)
                    eventViewModel.callRemoteUserId.postValue("")
                    eventViewModel.callIsMinimized.postValue(false)
                    eventViewModel.callChannel.postValue("")
                    eventViewModel.callFloatWindowText.value = activity.getString(R.string.waiting)
                    EventBus.getDefault().post(TelephoneCallStatusEvent(status, 2))
                    // The timer service is stopped with code 2 and the socket closed only while
                    // the app is in the background. In the foreground the connection stays up.
                    if (!App.isCurrentRunningForegrounded) {
                        BaseManager.getInstance().stopTimerService(2)
                        BaseManager.getInstance().closeWebSocket()
                    }
                }

                // BUSY, like TIME_OUT and ERROR below, calls the no-argument playMusic and then
                // falls back to NOTHING, which runs the cleanup branch above.
                CallStatusType.BUSY.type -> {
                    MediaPlayerUtil.playMusic()
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                }

                // TIME_OUT also reports code 5 for the local IM user to GroupVoiceCallManger
                // before falling back.
                CallStatusType.TIME_OUT.type -> {
                    MediaPlayerUtil.playMusic()
                    GroupVoiceCallManger.getInstance().handlerVoice(5, GroupVoiceCallManger.getInstance().myImUserId)
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                }

                // REJECT_OTHER goes straight to NOTHING without touching the player.
                CallStatusType.REJECT_OTHER.type -> eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)

                CallStatusType.ERROR.type -> {
                    MediaPlayerUtil.playMusic()
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                }
            }
        }

        /**
         * Forwards the timer text to EventBus subscribers only while the call window is not
         * minimized.
         */
        private fun onCallFloatTextChanged(text: String) {
            if (InAppCallFloatManager.isMinimized().not()) {
                EventBus.getDefault().post(TelephoneCallFloatWindowTextEvent(text))
            }
        }

        /**
         * Receives getGroupUserResult. handleIncomingCall makes this request with the
         * SystemMessageBean attached, so the attached parameter carries the call that is waiting
         * for its group members.
         */
        private fun observeSystemMessage(activity: MainActivity, resultState: ResultState<List<SGroupUserInfoBean>>) {
            activity.parseStateAndRequestAttachedParameters(
                resultState,
                { data, attach -> MainActivity.onSystemMessage(activity, data, attach) }
            )
        }

        /**
         * Second half of a group call-in whose caller was missing from the local member table. It
         * stores the fetched members under the group and tenant, drops the call if it has expired,
         * then rings in a loop and opens GroupVoiceCallActivity in CALL_IN mode. An attached value
         * of any other type is ignored.
         */
        private fun onSystemMessage(activity: MainActivity, data: List<SGroupUserInfoBean>, attach: Any?) {
            if (attach !is SystemMessageBean) return
            if (data.isNotEmpty()) {
                GroupMemberManager.insertOrReplaceInTx(data[0].groupId, false, data, attach.myTenantId)
            }
            if (CallManager.isCallExpired(data[0].groupId, attach.timeStamp.toLong())) return
            MediaPlayerUtil.playMusic(
                MediaPlayerUtil.isAllowNotification(),
                true,
                R.raw.ringtone_call_calling,
                MediaPlayerUtil.isAllowNotification(),
                true
            )
            // The extras match those set by handleIncomingCall, except that myTenantId comes from
            // the message here, not from the tenant passed in for display.
            activity.startActivity(Intent(activity, GroupVoiceCallActivity::class.java).apply {
                putExtra("groupId", attach.groupId)
                putExtra("myTenantId", attach.myTenantId)
                putExtra("fromImUserId", attach.fromId)
                putExtra("fromNickName", attach.extendValue.operatorNickName)
                putExtra("type", CallStatusType.CALL_IN.type)
            })
        }

        /**
         * Receives getConfigResult. getConfig can fill it once or twice, and checkUpdate fills it
         * again on each switch to the foreground.
         */
        private fun observeConfig(activity: MainActivity, resultState: ResultState<ConfigResponse>) {
            activity.parseState(
                resultState,
                { MainActivity.onConfigResponse(activity, it) },
                { MainActivity.onConfigError(activity, it) }
            )
        }

        /**
         * Saves the response under the current version name before any other step, so the cache is
         * updated even when the app is in the background and the rest is skipped. The checks run
         * in this order: maintenance mode replaces MainActivity with MaintainActivity; an update
         * offer shows the update dialog and stops there; otherwise resources are refreshed and the
         * call state is checked again.
         */
        private fun onConfigResponse(activity: MainActivity, response: ConfigResponse) {
            AppConfig.saveConfigResponse(BuildConfig.VERSION_NAME, response)
            if (appViewModel.isCurrentRunningForegrounded.value == false) return
            // approveLocal falls back to false when customConfig is missing.
            UrlConfig.approveLocal = response.customConfig?.isApproveLocal ?: false
            if (response.maintenance?.isMaintenance == true) {
                activity.startActivity(Intent(activity, MaintainActivity::class.java).apply {
                    putExtra("data", response.maintenance)
                })
                activity.finish()
                return
            }
            val newAppVersion = response.newAppVersion
            // Offer rule: newAppVersion is not empty, and either isUpdate is 2, or isUpdate is 1
            // and the user has not ignored that same version. Example: isUpdate 1 with an ignored
            // version equal to newAppVersion shows no dialog and goes on to updateResource, while
            // isUpdate 2 shows the dialog even for an ignored version.
            if (newAppVersion.isNullOrEmpty().not() && (response.isUpdate == 2 || (response.isUpdate == 1 && CacheUtil.getIgnoreNewAppVersion() != response.newAppVersion))) {
                // The market ping runs on a background thread while the dialog is built on this
                // one.
                ThreadUtil.runInBackground { MainActivity.pingAppMarket() }
                // The dialog is kept so checkUpdate can skip a new config request while it is
                // showing. Its two callbacks either download the app or store the version as
                // ignored.
                activity.appUpdateDialog = showAppUpdateDialog(
                    activity,
                    "",
                    response.updateContent,
                    response.isUpdate,
                    { MainActivity.downloadNewApp(activity, response) },
                    { MainActivity.ignoreNewAppVersion(response) }
                )
                return
            }
            activity.updateResource(response)
            activity.handleBackForegrounded()
        }

        private fun pingAppMarket() {
            PackageUtil.pingAppMarket()
        }

        /**
         * Chooses how to get the new build from the build flags. MY or CN builds download the APK
         * inside the app with ApkDownloadCallback. Otherwise the store URL opens when Google Play
         * is installed, and the web download URL opens when it is not.
         */
        private fun downloadNewApp(activity: MainActivity, response: ConfigResponse) {
            when {
                BuildConfig.isMY || BuildConfig.isCN -> ApkDownloadManager.downloadApk(activity, response.appWebDownloadUrl, ApkDownloadCallback(activity))
                BuildConfig.isCN -> activity.openBrowser(response.appWebDownloadUrl)
                PackageUtil.isInstalledGooglePlay(activity) -> activity.openBrowser(response.appDownloadUrl)
                else -> activity.openBrowser(response.appWebDownloadUrl)
            }
        }

        /**
         * Stores the offered version, so onConfigResponse then shows isUpdate 1 offers only for a
         * different version.
         */
        private fun ignoreNewAppVersion(response: ConfigResponse) {
            CacheUtil.setIgnoreNewAppVersion(response.newAppVersion)
        }

        /**
         * No config is applied on failure, but in the foreground the call state is still checked
         * again.
         */
        private fun onConfigError(activity: MainActivity, error: AppException) {
            if (appViewModel.isCurrentRunningForegrounded.value == false) return
            activity.handleBackForegrounded()
        }

        /**
         * Runs when switchCompanySuccess is set, which observeSwitchUser does with true. A false
         * value does nothing. recreate rebuilds the activity so its views and fragments load again
         * under the new tenant.
         */
        private fun onEnterpriseSwitched(activity: MainActivity, isSwitchSuccess: Boolean) {
            if (isSwitchSuccess) {
                LogUtil.e(activity.TAG, "切换企业之后重启MainActivity")
                // Closed at once, so the new MainActivity does not restore it open behind isDrawerOpen.
                activity.mDatabind.drawerLayout.closeDrawer(GravityCompat.START, false)
                activity.recreate()
            }
        }

        /**
         * Receives getBatchGroupByPushResult. handlerOpenedPush attaches the PushBean when the
         * pushed chat has no local conversation yet.
         */
        private fun observePush(activity: MainActivity, resultState: ResultState<List<SGroupInfoBean>>) {
            activity.parseStateAndRequestAttachedParameters(
                resultState,
                { data, attach -> MainActivity.onPushGroups(activity, data, attach) },
                { _, attach -> MainActivity.onPushError(attach) }
            )
        }

        /**
         * Only pushType 1 (open a chat) is handled. The groups are cached, a conversation is
         * created for the first group and opened from its callback, and every group's details are
         * copied into the conversations that already exist.
         */
        private fun onPushGroups(activity: MainActivity, data: List<SGroupInfoBean>, attach: Any?) {
            val push = attach as PushBean
            when (push.pushType) {
                1 -> {
                    SGroupManager.saveSGroupInfo(data, true)
                    if (data.isNotEmpty()) {
                        val item = data[0]
                        ConversationManager.getInstance().createConversation(
                            item.groupKey,
                            item.groupName,
                            item.groupAvatar,
                            item.groupType,
                            item.imUserId,
                            item.isExternalGroup,
                            null
                        ) { conversation -> MainActivity.openConversation(activity, conversation) }
                    }
                    for (item in data) {
                        activity.updateConversationByGroupInfo(item)
                    }
                }
            }
        }

        /**
         * Callback of createConversation. It hands the new conversation to openChat, which picks
         * the chat screen by group type.
         */
        private fun openConversation(activity: MainActivity, conversation: Conversation?) {
            activity.openChat(conversation!!)
        }

        /**
         * A failed push group request opens nothing; the attached value is only cast.
         */
        private fun onPushError(attach: Any?) {
            attach as PushBean
        }

        /**
         * Receives getScheduleReminderResult, which onSessionReady and refreshReminders request.
         */
        private fun observeScheduleReminders(activity: MainActivity, resultState: ResultState<List<ScheduleRemindBean>>) {
            activity.parseState(
                resultState,
                { MainActivity.onScheduleReminders(it) },
                { MainActivity.onScheduleReminderError(it) }
            )
        }

        /**
         * Adds to appViewModel's list instead of replacing it, so a batch that arrives while the
         * dialog is open joins the earlier reminders. Setting the flag to true calls
         * showReminderDialog through its observer. An empty list changes nothing.
         */
        private fun onScheduleReminders(data: List<ScheduleRemindBean>) {
            if (data.isNotEmpty()) {
                appViewModel.scheduleReminderList.addAll(data)
                eventViewModel.showScheduleReminderDialog.value = true
            }
        }

        /**
         * Failed schedule reminder requests are dropped silently.
         */
        private fun onScheduleReminderError(error: AppException) {}

        /**
         * Receives getTodoReminderResult, requested at the same points as the schedule reminders.
         */
        private fun observeTodoReminders(activity: MainActivity, resultState: ResultState<List<TodoRemindBean>>) {
            activity.parseState(
                resultState,
                { MainActivity.onTodoReminders(it) },
                { MainActivity.onTodoReminderError(it) }
            )
        }

        private fun onTodoReminders(data: List<TodoRemindBean>) {
            if (data.isNotEmpty()) {
                appViewModel.todoReminderList.addAll(data)
                eventViewModel.showTodoReminderDialog.value = true
            }
        }

        private fun onTodoReminderError(error: AppException) {}

        /**
         * Receives autoLoginResult from initConfigAndRefreshUserInfo. It is skipped once the
         * activity is destroyed, because the handlers start and finish activities.
         */
        private fun observeLogin(activity: MainActivity, resultState: ResultState<LoginResp>) {
            if (activity.isDestroyed) return
            activity.parseState(
                resultState,
                { MainActivity.onLogin(activity, it) },
                { MainActivity.onLoginError(activity, it) }
            )
        }

        /**
         * A non-empty token is cached and published. With tenantId 0 the user is sent to
         * ChooseCompanyFragment and MainActivity finishes; any other tenant becomes current and
         * all profiles are fetched again. An empty token leads to the login screen.
         */
        private fun onLogin(activity: MainActivity, data: LoginResp) {
            if (data.token.isNotEmpty()) {
                CacheUtil.setToken(data.token)
                appViewModel.token.value = data.token
                if (data.tenantId == 0) {
                    activity.startContainerActivity(ChooseCompanyFragment::class.java)
                    activity.finish()
                } else {
                    appViewModel.currentTenantId.value = data.tenantId
                    activity.requestLoginRegisterViewModel.getAllMe(false)
                }
                return
            }
            jumpLogin(activity)
        }

        private fun onLoginError(activity: MainActivity, error: AppException) {
            showToast(activity, error)
        }

        /**
         * First of two observers on getEnterpriseResult. observeEnterpriseList is registered later
         * in createObserver and receives every result as well.
         */
        private fun observeEnterprises(activity: MainActivity, resultState: ResultState<ArrayList<EnterpriseInfo>>) {
            if (activity.isDestroyed) return
            activity.parseState(
                resultState,
                { MainActivity.onEnterprises(it) },
                { MainActivity.onEnterprisesError(activity, it) }
            )
        }

        /**
         * Sorts with EnterpriseSortComparator when there are two or more entries, then publishes
         * and caches the list. It then replaces the cached current enterprise with the fresh entry
         * that has the same tenantId; if that tenant is missing, the cached one is left alone.
         * Example: cached tenant 9 and a list of tenants 5 and 9 stores the new tenant-9 entry.
         */
        private fun onEnterprises(data: ArrayList<EnterpriseInfo>) {
            if (data.size > 1) {
                data.sortWith(EnterpriseSortComparator())
            }
            appViewModel.enterpriseList.value = data
            CacheUtil.setEnterpriseList(data)
            CacheUtil.getCurrentEnterprise()?.let { currentEnterprise ->
                var newEnterprise: EnterpriseInfo? = null
                for (item in data) {
                    if (item.tenantId == currentEnterprise.tenantId) {
                        newEnterprise = item
                        break
                    }
                }
                newEnterprise?.let { CacheUtil.setCurrentEnterprise(it) }
            }
        }

        private fun onEnterprisesError(activity: MainActivity, error: AppException) {
            showToast(activity, error)
        }

        /**
         * Runs on the thread started in onCreate, so enterpriseList is written with postValue,
         * because setValue throws off the main thread. It warms the two emoji maps, then loads
         * enterprises, contacts, external friends, groups and deleted friends from local storage
         * into memory.
         */
        private fun preloadCachedData() {
            EmojiUtil.getFaceMap()
            EmojiUtil.getQuickEmojiMap()
            val enterpriseInfoList = appViewModel.enterpriseList.value
            // The cached enterprise list is used only when no list is in memory yet. Here it is
            // sorted ascending by tenantId, while the server results are sorted by
            // EnterpriseSortComparator or descending.
            if (enterpriseInfoList ==null || enterpriseInfoList.isEmpty()) {
                // 预加载企业列表
                val list = CacheUtil.getEnterpriseList()
                if (list.size > 1) {
                    list.sortBy { it.tenantId }
                }
                appViewModel.enterpriseList.postValue(list)
            }

            val contactUserBeans = ContactUserDbController.get().searchAll()
            if (contactUserBeans.isNotEmpty()) {
                appViewModel.saveContactUserInfo(contactUserBeans,false)
            }

            val externalFriends = ExternalFriendDbController.get().searchAll()

            if (externalFriends.isNotEmpty()) {
                appViewModel.saveContactUserInfo( externalFriends,false)
            }

            // Groups read from the database are saved with a false flag, while groups that come
            // from the server are saved with true.
            val sGroupInfoBeans = SGroupsDbController.get().searchAll()
            SGroupManager.saveSGroupInfo(sGroupInfoBeans, false)

            val externalFriendsDelete = ExternalFriendDeleteDbController.get().searchAll()
            // Deleted external friends are keyed by imUserId and tenant. Example: imUserId u1 in
            // tenant 5 becomes key u1_5.
            externalFriendsDelete.forEach {
                appViewModel.externalFriendDeleteKeyIMUserIdMap.put(
                    it.imUserId + "_" + it.myTenantId,
                    it
                )
            }
        }

        /**
         * Chooses the hang-up sound from the caller's contact entry. A known contact without
         * do-not-disturb, or an unknown caller, gets ringtone_call_hangup; a do-not-disturb
         * contact gets only the no-argument playMusic call.
         */
        private fun playHangupRingtone(
            telephoneMessage: TelephoneMessage,
            showTenantId: Int
        ) {
            val contactUserBean =
                appViewModel.getContactUserInfo(telephoneMessage.fromId, showTenantId)
            if (contactUserBean != null) {
                if (!contactUserBean.isNoDisturb) {
                    MediaPlayerUtil.playMusic(true, false, R.raw.ringtone_call_hangup)
                } else {
                    MediaPlayerUtil.playMusic()
                }
            } else {
                MediaPlayerUtil.playMusic(true, false, R.raw.ringtone_call_hangup)
            }
        }

        /**
         * Runs 500 ms after a type 2 signal and does nothing once the activity is destroyed.
         * Posting BUSY lets onCallStatusChanged fall back to NOTHING. The 105 message is sent only
         * when the message has a groupId. Its two user fields swap depending on whether this
         * account sent the signal, and the duration is the timer's milliseconds divided by 1000,
         * so 65400 gives 65.
         */
        private fun sendBusyCallMessage(
            activity: MainActivity,
            telephoneMessage: TelephoneMessage,
            myImUserId: String?
        ) {
            if (!activity.isDestroyed) {
                eventViewModel.callPhoneStatus.postValue(CallStatusType.BUSY.type)
                MediaPlayerUtil.playMusic()
                telephoneMessage.groupId?.let { groupId ->
                    GroupVoiceCallManger.getInstance().sendIMNormalMessage(
                        groupId,
                        myImUserId,
                        (if (telephoneMessage.fromId == myImUserId) telephoneMessage.customContentBean.friendUserId else myImUserId)!!,
                        (if (telephoneMessage.fromId == myImUserId) myImUserId else telephoneMessage.customContentBean.friendUserId)!!,
                        105,
                        (VoiceTelephoneTimerUtils.getTime() / 1000).toInt(),
                        telephoneMessage.customContentBean.businessID,
                        telephoneMessage.customContentBean.channelType,
                        null
                    )
                }
            }
        }

        /**
         * Last step of a group call-in after onEvent(GroupCallInEvent) has set callHandling. An
         * expired call only releases the flag. If every needed member is known locally, the phone
         * rings and GroupVoiceCallActivity opens now; otherwise the members are fetched and
         * onSystemMessage opens it. Both paths release callHandling 2000 ms later, and until then
         * a new invitation takes the reject branch of onEvent(GroupCallInEvent).
         */
        private fun handleIncomingCall(
            systemMessageBean: SystemMessageBean,
            hasAllGroupMember: Boolean,
            activity: MainActivity,
            showTenantId: Int
        ) {
            if (CallManager.isCallExpired(systemMessageBean.groupId, systemMessageBean.timeStamp)) {
                GroupVoiceCallManger.getInstance().callHandling = false
                return
            }

            if (hasAllGroupMember) {
                MediaPlayerUtil.playMusic(
                    MediaPlayerUtil.isAllowNotification(),
                    true, R.raw.ringtone_call_calling,
                    MediaPlayerUtil.isAllowNotification(), true
                )
                val intent = Intent(activity, GroupVoiceCallActivity::class.java)
                intent.putExtra("groupId", systemMessageBean.groupId)
                intent.putExtra("myTenantId", showTenantId)
                intent.putExtra("fromImUserId", systemMessageBean.fromId)
                intent.putExtra("fromNickName", systemMessageBean.extendValue.operatorNickName)
                intent.putExtra("type", CallStatusType.CALL_IN.type)
                activity.startActivity(intent)
                activity.mainHandler.postDelayed(
                    { GroupVoiceCallManger.getInstance().callHandling = false },
                    2000
                )
            } else {
                activity.requestGroupViewModel.getGroupUser(
                    mutableListOf(systemMessageBean.groupId),
                    showTenantId,
                    systemMessageBean
                )
                activity.mainHandler.postDelayed(
                    { GroupVoiceCallManger.getInstance().callHandling = false },
                    2000
                )
            }
        }
        /**
         * Starts push-id polling when the permission request ends, whatever the outcome.
         */
        private fun handlePermissionResult(
            activity: MainActivity,
            list: List<String>,
            allGranted: Boolean
        ) {
            Log.e("TAG", "allGranted: $allGranted")
            if (allGranted) {
                activity.startPollOneSignalId()
            } else {
                activity.startPollOneSignalId()
            }
        }
    }

    var exitTime: Long = 0

    /**
     * The enterprise picked in the drawer. It is held until selectEnterprise returns, and then
     * observeSwitchUser makes it current.
     */
    private var preSwitchEnterpriseInfo: EnterpriseInfo? = null

    /**
     * Taken from the defaultTabBarIndex extra in onNewIntent. If the extra is missing, the
     * previous value is kept.
     */
    private var defaultTabBarIndex = 2

    // 检测网络切换广播接收器
    private var mNetworkChangeMonitor: NetworkChangeMonitor? = null

    /** oneSignal */
    private var hasUploadedOneSignalId = false

    /**
     * 是否正在请求状态中
     */
    var isUserCallStatusGetting = false

    /**
     * Lets onCallStatusChanged skip the value that is delivered when the observer registers.
     */
    private var isFirstCallPhoneStatus = true

    private var isNewIntent = false

    /**
     * Registered in initView with this activity as its lifecycle owner, and set to null in
     * onDestroy. During a call Back does nothing. When idle it closes an open drawer, or else
     * moves the task to the background instead of finishing; moveTaskToBack(false) acts only when
     * this activity is the task's root.
     */
    private var mOnBackPressedCallback: OnBackPressedCallback? = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (eventViewModel.callPhoneStatus.value == CallStatusType.NOTHING.type) {
                // isDrawerOpen is the companion flag. Setting mainDrawerOpenEvent to false makes
                // observeDrawerState close the drawer.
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

    /**
     * 前台更新App提醒弹窗
     */
    private var appUpdateDialog: MaterialDialog? = null

    /** The reminder dialog while it shows. */
    private var reminderDialog: MaterialDialog? = null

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
    /**
     * These fields hold the exact instances passed to observeForever in createObserver.
     * removeObserver needs that same instance, so onDestroy reads them from here. observeForever
     * is not tied to the lifecycle, so without removal these observers would keep calling into a
     * destroyed activity. This one finishes the activity through finishWhenHidden.
     */
    private var contactLoadCompletedEventObserver: Observer<Boolean>? = null
    /**
     * Instance that sends callPhoneStatus changes to onCallStatusChanged.
     */
    private var callPhoneStatusObserver: Observer<Int>? = null
    /**
     * Instance that sends float-window text to onCallFloatTextChanged.
     */
    private var callFloatWindowTextObserver: Observer<String>? = null
    /**
     * Instance that sends socket connect changes to onWebSocketStatus.
     */
    private var imWebSocketConnectStatusObserver: Observer<Boolean>? = null

    /**
     * 切换公司成功被监听对象
     */
    private var switchCompanySuccessObserver: Observer<Boolean>? = null
    /**
     * Instance that sends scheme Uris to observeOpenPageByScheme.
     */
    private var openPageBySchemeObserver: Observer<Uri>? = null
    /**
     * Instance that sends code events to observeNet138Code.
     */
    private var net138CodeEventObserver: Observer<Net138CodeBean>? = null
    /**
     * Instance that receives the meeting lookup made for a busy meeting invitation.
     */
    private var getMeetingInfoByMeetingNumObserver: Observer<ResultState<SimpleInfoBean?>>? = null
    /**
     * Instance that receives the list of this user's profiles across tenants.
     */
    private var getAllMeResultObserver: Observer<ResultState<MutableList<UserInfo>>>? = null

    /**
     *  日程提醒
     */
    private var getScheduleReminderResultObserver: Observer<ResultState<MutableList<ScheduleRemindBean>>>? =
        null
    /**
     * This observer is registered with observe(this), but onDestroy still removes it explicitly.
     */
    private var tokenObserver: Observer<String>? = null

    /**
     *  待办提醒
     */
    private var getTodoReminderResultObserver: Observer<ResultState<MutableList<TodoRemindBean>>>? =
        null

    /**
     * Created in initDrawLayout. observeEnterpriseList and observeSwitchUser use it, and a
     * lateinit read before that assignment throws.
     */
    private lateinit var drawerCompanyAdapter: DrawerCompanyAdapter

    /**
     * Activity-scoped view models from viewModels(). They survive configuration changes and
     * recreate, so an observer that registers again can receive the last stored result again.
     */
    private val requestConfigViewModel: RequestConfigViewModel by viewModels()
    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()
    private val requestGroupViewModel: RequestGroupViewModel by viewModels()
    private val requestCalendarViewModel: RequestCalendarViewModel by viewModels()
    private val requestManageDeviceViewModel: RequestManageDeviceViewModel by viewModels()
    private val requestUserViewModel: RequestUserViewModel by viewModels()
    private val requestContactViewModel: RequestContactViewModel by viewModels()
    private val requestMeetingJoinModel: RequestMeetingJoinModel by viewModels()
    private val requestRealTimeViewmodel: RequestRealTimeViewModel by viewModels()

    /**
     * Polls every 2000 ms for the push id while pushType is 1. It stops for good when the activity
     * is finishing or destroyed, or when the id was already reported. It reports and stops only
     * when the id is non-empty and the IM login status is 1, and otherwise posts itself again.
     * Example: an id found while loginStatus is 0 sets App.pushId and tries again in 2 s.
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
                    // The flag is set before reporting so startPollOneSignalId will not start
                    // another chain. The id is sent with five empty fields.
                    hasUploadedOneSignalId = true
                    Log.d("OneSignal", "轮询拿到 OneSignal userId 并上报: $id")
                    BaseManager.getInstance().setNotification(id, "", "", "", "", "")
                    return
                }
            }
            mainHandler.postDelayed(this, 2000)
        }
    }

    /**
     * Added in initIMListener and removed in onDestroy.
     */
    private val v2TIMConversationListener: V2TIMConversationListener = object : V2TIMConversationListener() {

        // Only the first conversation in the list is examined. A cached group that already has an
        // avatar is only marked with groupStatus 1 and copied into its conversation. Otherwise
        // group types 0, 1 and 7 have their details fetched, and these come back through
        // observeGroupList; other types are left as they are.
        override fun onNewConversation(conversationList: List<V2TIMConversation>) {
            val conv = conversationList[0]
            val groupId: String = conv.groupID
            val tenantId = conv.conversation.tenantId
            var info = SGroupManager.getGroupInfo(groupId,tenantId)
            if(info!=null){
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

                mainHandler.postDelayed({
                    // The request uses conv.tenantId, while the cache lookup above uses the
                    // tenantId of conv.conversation.
                    requestGroupViewModel.getBatchGroup(
                        arrayListOf(conv.groupID),
                        conv.tenantId,
                        false
                    )
                }, 300)

            }
        }
    }

    /**
     * Only pads re-measure. After 100 ms the fragment_container width is read once that view lays
     * out, and it is posted to drawerLayoutWidth, which observeScreenWidth applies to the drawer.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (App.instance.isPadDevice()) {
            lifecycleScope.launch {
                // 等待布局根据新配置重新测量后再读取宽度
                delay(100)
                mDatabind.fragmentContainer.doOnLayout {
                    eventViewModel.drawerLayoutWidth.postValue(it.width)
                }
            }
        }
    }

    /**
     * Reads window layout info for the tabletop posture, sets the pad split on foldable pads, puts
     * the two pad fragments in place, registers the EventBus and IM event receivers and the
     * network monitor, and starts preloading the caches. onDestroy undoes each registration made
     * here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("TAG", "MainActivity: onCreate  ${this}")
        lifecycleScope.launch {
            // This collect keeps running while the lifecycle scope lives, writing the tabletop
            // flag into uiState.foldDeviceState on each layout change.
            WindowInfoTracker.getOrCreate(this@MainActivity)
                .windowLayoutInfo(this@MainActivity)
                .collect { newLayoutInfo ->
                    uiState.foldDeviceState.value = newLayoutInfo.isTableTopPosture
                }
            (
                WindowInfoTracker.getOrCreate(this@MainActivity)
                    .windowLayoutInfo(this@MainActivity)
            ).collectLatest { newLayoutInfo ->
                Log.e("TAG", "windowLayoutInfo: $newLayoutInfo")
            }
        }
        // On foldable pads the split guideline moves to PAD_MAIN_RATIO, the divider view becomes 1
        // px wide, and the PadMainFragment pane loses its start margin.
        if (App.isFoldable() && App.instance.isPadDevice()) {
            findViewById<Guideline>(R.id.guideline).setGuidelinePercent(Constants.PAD_MAIN_RATIO) //设置分割线的位置
            findViewById<View>(R.id.guidelineview).layoutParams.width = 1 //设置分割线的宽度
            val frameLayout = findViewById<FrameLayout>(R.id.fragment_left_main_pad)
            val params = frameLayout.layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = 0 //设置右侧fragment左侧的间距
        }

        // Screen size in dp. Example: 1080 px wide at density 2.75 gives about 392.7 dp. dpMin is
        // the smaller of the width and the height.
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        val dpWidth: Float = displayMetrics.widthPixels / displayMetrics.density
        val dpHeight: Float = displayMetrics.heightPixels / displayMetrics.density
        val dpMin = dpWidth.coerceAtMost(dpHeight)
        // Pad mode puts the phone MainFragment in fragment_container and PadMainFragment in
        // fragment_left_main_pad.
        if (isPadDevice()) { //当前是PAD模式
            Log.e("TAG", "当前PAD模式")

            val fragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            // Fragments are added only to an empty container. After recreation the fragment
            // manager restores them, and adding another would stack a second copy.
            if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                Log.e("TAG", "左侧加载: MainFragment")
                fragmentTransaction.add(R.id.fragment_container, MainFragment()) //左侧用手机的MainFragment
            }
            if (fragmentManager.findFragmentById(R.id.fragment_left_main_pad) == null) {
                Log.e("TAG", "右侧侧加载: PadMainFragment")
                fragmentTransaction.add(R.id.fragment_left_main_pad, PadMainFragment()) //右侧使用PAD版MainFragment
            }
            // commit is asynchronous, so the fragments attach on a later pass of the main loop.
            fragmentTransaction.commit()

            val fragmentContainerLayout = mDatabind.fragmentContainer
            // 监听布局绘制完毕的回调
            if (fragmentContainerLayout.isLaidOut && !fragmentContainerLayout.isLayoutRequested) {
                eventViewModel.drawerLayoutWidth.postValue(fragmentContainerLayout.width)
            } else {
                fragmentContainerLayout.doOnNextLayout {
                    eventViewModel.drawerLayoutWidth.postValue(it.width)
                }//监听页面布局
            }

        } else { //当前是PHONE模式
            Log.e("TAG", "当前Phone模式")
        }
        // onDestroy unregisters both receivers. The methods marked @Subscribe are the EventBus
        // subscribers.
        EventBus.getDefault().register(this)
        IMEventManager.register(this)
        registerNetWorkChangeReceiver()

        // preloadCachedData runs on a separate thread, so any view work it does must be posted back
        // to the main thread.
        Thread { preloadCachedData() }.start()
    }

    /**
     * Connects each request and event LiveData to its handler. Observers added with observe(this)
     * stop with the lifecycle; those added with observeForever keep their instance in a field for
     * onDestroy.
     */
    override fun createObserver() {
        super.createObserver()
        requestLoginRegisterViewModel.autoLoginResult.observe(this) {
            observeLogin(this, it)
        }
        requestLoginRegisterViewModel.getEnterpriseResult.observe(this) {
            observeEnterprises(this, it)
        }
        // simpleInfoResult is filled by getMeetingInfoByMeetingNum in onEvent(MeetingCallInEvent).
        val meetingInfoObserver: Observer<ResultState<SimpleInfoBean?>> =
            Observer { observeMeetingCall(this, it) }
        getMeetingInfoByMeetingNumObserver = meetingInfoObserver
        requestMeetingJoinModel.simpleInfoResult.observeForever(meetingInfoObserver)
        // Pad navigation requests. navigationID 0 clears the PadMainFragment pane.
        eventViewModel.selectFragment.observe(this) {
            observeFragmentNavigation(this, it)
        }
        // Enterprise-app results. When observeNet138Code made the request, the Net138CodeBean
        // comes back attached.
        val enterpriseAppObserver: Observer<ResultState<MutableList<EnterpriseAppBean>>> =
            Observer { observeEnterpriseApps(this, it) }
        getEnterpriseAppResultObserver = enterpriseAppObserver
        requestUserViewModel.getEnterpriseAppResult.removeObserver(enterpriseAppObserver)
        requestUserViewModel.getEnterpriseAppResult.observeForever(enterpriseAppObserver)
        val net138CodeObserver: Observer<Net138CodeBean> =
            Observer { observeNet138Code(this, it) }
        net138CodeEventObserver = net138CodeObserver
        eventViewModel.net138CodeEvent.observeForever(net138CodeObserver)
        // drawerLayoutWidth is posted from onCreate and onConfigurationChanged with the width of
        // fragment_container.
        eventViewModel.drawerLayoutWidth.observe(this) {
            observeScreenWidth(this, it)
        }
        // The PC login list, requested each time the drawer opens, decides whether the PC entry
        // shows.
        requestManageDeviceViewModel.onlinePcDevicesResult.observe(this) {
            observePcLogoVisibility(this, it)
        }
        val allMeObserver: Observer<ResultState<MutableList<UserInfo>>> =
            Observer { observeUserInfoList(this, it) }
        getAllMeResultObserver = allMeObserver
        requestLoginRegisterViewModel.getAllMeResult.observeForever(allMeObserver)
        // mainDrawerLockEvent switches the drawer between locked closed and unlocked.
        val drawerLockObserver: Observer<Boolean> = Observer { observeDrawerLockMode(this, it) }
        mainDrawerLockObserver = drawerLockObserver
        eventViewModel.mainDrawerLockEvent.observeForever(drawerLockObserver)
        eventViewModel.mainDrawerOpenEvent.observe(this) {
            observeDrawerState(this, it)
        }
        // Second observer on getEnterpriseResult, after observeEnterprises; both see every result.
        // This one also refills the drawer list and deletes the conversations of tenants that are
        // no longer listed.
        requestLoginRegisterViewModel.getEnterpriseResult.observe(this) {
            observeEnterpriseList(this, it)
        }
        // The result of selectEnterprise, called from the drawer's company list.
        requestLoginRegisterViewModel.selectEnterpriseResult.observe(this) {
            observeSwitchUser(this, it)
        }
        val waterMarkObserver: Observer<ResultState<MutableList<WaterMarkBean>>> =
            Observer { observeWaterMarks(this, it) }
        getWaterMarkResultObserver = waterMarkObserver
        requestLoginRegisterViewModel.getWaterMarkResult.observeForever(waterMarkObserver)
        val schemeObserver: Observer<Uri> = Observer { observeOpenPageByScheme(this, it) }
        openPageBySchemeObserver = schemeObserver
        eventViewModel.openPageBySchemeEvent.removeObserver(schemeObserver)
        eventViewModel.openPageBySchemeEvent.observeForever(schemeObserver)
        requestLoginRegisterViewModel.getCountryListResult.observe(this) {
            observeCountryList(this, it)
        }
        // Copies every token change into CacheUtil.
        val appTokenObserver: Observer<String> = Observer { saveToken(it) }
        tokenObserver = appTokenObserver
        appViewModel.token.observe(this, appTokenObserver)
        // A true loginStatus runs onSessionReady: reminders, a pending push and a pending share.
        val loginStatusObserver: Observer<Boolean> = Observer { onSessionReady(it) }
        loginSuccessObserver = loginStatusObserver
        appViewModel.loginStatus.removeObserver(loginStatusObserver)
        appViewModel.loginStatus.observeForever(loginStatusObserver)
        // Each switch to the foreground runs onForegrounded: socket restart, update check,
        // watermarks and clipboard link.
        val foregroundObserver: Observer<Boolean> = Observer { onForegrounded(it) }
        isCurrentRunningForegroundedObserver = foregroundObserver
        appViewModel.isCurrentRunningForegrounded.removeObserver(foregroundObserver)
        appViewModel.isCurrentRunningForegrounded.observeForever(foregroundObserver)
        val webSocketObserver: Observer<Boolean> = Observer { onWebSocketStatus(this, it) }
        imWebSocketConnectStatusObserver = webSocketObserver
        appViewModel.imWebSocketConnectStatus.removeObserver(webSocketObserver)
        appViewModel.imWebSocketConnectStatus.observeForever(webSocketObserver)
        // Batch group info requested by onNewConversation.
        val batchGroupObserver: Observer<ResultState<MutableList<SGroupInfoBean>>> =
            Observer { observeGroupList(this, it) }
        getBatchGroupResultObserver = batchGroupObserver
        requestGroupViewModel.getBatchGroupResult.removeObserver(batchGroupObserver)
        requestGroupViewModel.getBatchGroupResult.observeForever(batchGroupObserver)
        // A false contactLoadCompletedEvent makes finishWhenHidden finish the activity. True lets
        // onSessionReady and handleBackForegrounded query the call status.
        val contactLoadedObserver: Observer<Boolean> = Observer { finishWhenHidden(it) }
        contactLoadCompletedEventObserver = contactLoadedObserver
        eventViewModel.contactLoadCompletedEvent.removeObserver(contactLoadedObserver)
        eventViewModel.contactLoadCompletedEvent.observeForever(contactLoadedObserver)
        // The central call status that every call path writes.
        val phoneStatusObserver: Observer<Int> = Observer { onCallStatusChanged(this, it) }
        callPhoneStatusObserver = phoneStatusObserver
        eventViewModel.callPhoneStatus.removeObserver(phoneStatusObserver)
        eventViewModel.callPhoneStatus.observeForever(phoneStatusObserver)
        val floatWindowTextObserver: Observer<String> = Observer { onCallFloatTextChanged(it) }
        callFloatWindowTextObserver = floatWindowTextObserver
        eventViewModel.callFloatWindowText.removeObserver(floatWindowTextObserver)
        eventViewModel.callFloatWindowText.observeForever(floatWindowTextObserver)
        // Group members fetched for a group call-in, with the SystemMessageBean attached.
        val groupUserObserver: Observer<ResultState<MutableList<SGroupUserInfoBean>>> =
            Observer { observeSystemMessage(this, it) }
        getGroupUserResultObserver = groupUserObserver
        requestGroupViewModel.getGroupUserResult.removeObserver(groupUserObserver)
        requestGroupViewModel.getGroupUserResult.observeForever(groupUserObserver)
        // Config from getConfig or checkUpdate.
        val configObserver: Observer<ResultState<ConfigResponse>> =
            Observer { observeConfig(this, it) }
        getConfigResultObserver = configObserver
        requestConfigViewModel.getConfigResult.removeObserver(configObserver)
        requestConfigViewModel.getConfigResult.observeForever(configObserver)
        // Company switch completion from observeSwitchUser.
        val switchCompanyObserver: Observer<Boolean> = Observer { onEnterpriseSwitched(this, it) }
        switchCompanySuccessObserver = switchCompanyObserver
        eventViewModel.switchCompanySuccess.removeObserver(switchCompanyObserver)
        eventViewModel.switchCompanySuccess.observeForever(switchCompanyObserver)
        // Group info fetched for a tapped chat notification.
        val batchGroupByPushObserver: Observer<ResultState<MutableList<SGroupInfoBean>>> =
            Observer { observePush(this, it) }
        getBatchGroupByPushResultObserver = batchGroupByPushObserver
        requestGroupViewModel.getBatchGroupByPushResult.removeObserver(batchGroupByPushObserver)
        requestGroupViewModel.getBatchGroupByPushResult.observeForever(batchGroupByPushObserver)
        val scheduleReminderObserver: Observer<ResultState<MutableList<ScheduleRemindBean>>> =
            Observer { observeScheduleReminders(this, it) }
        getScheduleReminderResultObserver = scheduleReminderObserver
        requestCalendarViewModel.getScheduleReminderResult.removeObserver(scheduleReminderObserver)
        requestCalendarViewModel.getScheduleReminderResult.observeForever(scheduleReminderObserver)
        val todoReminderObserver: Observer<ResultState<MutableList<TodoRemindBean>>> =
            Observer { observeTodoReminders(this, it) }
        getTodoReminderResultObserver = todoReminderObserver
        requestCalendarViewModel.getTodoReminderResult.removeObserver(todoReminderObserver)
        requestCalendarViewModel.getTodoReminderResult.observeForever(todoReminderObserver)
        // Both reminder flags open the same dialog, and showReminderDialog updates an open dialog
        // instead of stacking another.
        eventViewModel.showTodoReminderDialog.observe(this) { if (it) showReminderDialog() }
        eventViewModel.showScheduleReminderDialog.observe(this) { if (it) showReminderDialog() }
    }

    /**
     * Handles an accepted call from the launching intent, builds the drawer, installs the back
     * callback, hooks up the call timer, message sync and push, runs a notification tap that is
     * still pending, and then starts the config and login requests.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (BuildConfig.isWorkIM) {
            //加载工作im的头像为圆角
            mDatabind.ivHeader.i(100f, 100f, 100f, 100f)

        }

        /***处理来电通话行为 */
        intent?.let {
            // Accept steps: the call notification is removed, the ring stopped, the telecom call
            // accepted and its incoming UI ended. The resolved action is stored in
            // App.callInAction, which getUserCallStatus later reads to open the call with
            // autoAnswer and then clears.
            if (it.action == CallInAction.ACTION_ACCEPT) {
                val notificationManager = getNotificationManager(this)
                notificationManager?.cancel(NotificationCallManager.CALL_NOTIFICATION_ID)
                //停止音乐播放
                MediaPlayerUtil.stopMusic()

                CallTelecomHelper.acceptIncomingCall()
                CallTelecomHelper.endIncomingCall(this)
                //处理拨打电话数据
                val callInAction = resolveCallInAction(intent)
                // businessId and the channel are overwritten only when present, so a missing value
                // keeps what CallManager or GroupVoiceCallManger already hold.
                callInAction?.let { action ->
                    App.callInAction = action
                    if (!action.businessId.isNullOrEmpty()) {
                        CallManager.mBusinessID = action.businessId
                    }
                    var channelName = action.groupId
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
        // Each launch starts with contacts marked as not loaded. handleBackForegrounded and
        // onSessionReady wait for true before they query the call status.
        eventViewModel.contactLoadCompletedEvent.value = false

        mOnBackPressedCallback?.let {
            onBackPressedDispatcher.addCallback(this@MainActivity, it)
        }
        // 区号列表为空时请求
        if (appViewModel.countryList.isEmpty()) {
            // observeCountryList fills appViewModel.countryList from this request.
            requestLoginRegisterViewModel.getCountryList()
        }

        // Each timer tick becomes float-window text through onCallTimeUpdated.
        VoiceTelephoneTimerUtils.setListener { time: String ->
            onCallTimeUpdated(time)
        }

        // After a group's messages are synced, the unread count of its conversation is computed
        // again from local data and posted on EventBus. An empty groupId or an unknown
        // conversation posts nothing.
        BaseManager.getInstance().setSyncMessageListener(object : SyncMessageListener {
            override fun syncMessageSuccess(groupId: String?, count: Int) {
                if (!TextUtils.isEmpty(groupId)) {
                    val groupConversationInfoBean: ConversationInfo? =
                        SocketDataUtil.getGroupConversationInfo(groupId, false)
                    if (groupConversationInfoBean != null) {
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
        // Push is turned on at every start. The push manager is set up only for pushType 1, the
        // same type the id polling checks.
        PushUtil.setPushEnabled(true);
        if (App.pushType == 1) {
            setOneSignalManager()
        }
        initIMListener()

        //处理从推送栏打开的
        if (App.openedPushBean != null) {
            // A notification tapped before this activity existed is handled now. handlerOpenedPush
            // clears App.openedPushBean so it runs once.
            handlerOpenedPush(App.openedPushBean!!)
        }
        //初始化 config及refreshUserInfo
        initConfigAndRefreshUserInfo()
    }

    /**
     * Collects layout info while the activity is at least STARTED and stores in InternalDeviceInfo
     * whether the device folds. repeatOnLifecycle stops the collection below STARTED and starts it
     * again on return.
     */
    fun isFoldableDevice(activity: Activity) {
        val wit = WindowInfoTracker.getOrCreate(activity)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                wit.windowLayoutInfo(activity).collect { layoutInfo ->
                    val newState = FoldingFeatureObserver.getFoldState(layoutInfo)
                    Log.d("deskMode", "newState:$newState")
                    InternalDeviceInfo.isFoldable = FoldingFeatureObserver.isFoldableDevice(layoutInfo)

                }
            }
        }
    }

    /**
     * 初始化 config及refreshUserInfo
     */
    fun initConfigAndRefreshUserInfo() {
        // Order: the timer service starts first, then config, auto-login, IM login unless the
        // status is already 1, enterprises, enterprise apps, all profiles and contacts. Each
        // result reaches its observer from createObserver.
        BaseManager.getInstance().startTimerService()
        getConfig()
        requestLoginRegisterViewModel.autoLogin()
        if (BaseManager.getInstance().getLoginStatus() != 1) {
            loginIMToMain()
        }
        requestLoginRegisterViewModel.getEnterprise()
        requestUserViewModel.getEnterpriseApp()
        //获取该用户所拥有的所有的组织身份下的信息（用户id，企业id）
        requestLoginRegisterViewModel.getAllMe()
        requestContactViewModel.getContactList()
    }

    /**
     * Takes a pending scheme event and clears it first, so observeOpenPageByScheme does not handle
     * the same Uri again. It checks the clipboard for a shared cloud link on the next main-loop
     * pass, and asks for reminders 2000 ms later. Exceptions in the first part are only printed,
     * so the reminder refresh is still scheduled.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        try {
            val groupVoiceCallManger: GroupVoiceCallManger = GroupVoiceCallManger.instance
            groupVoiceCallManger.saveStopTelephoneMessage()
            //取出待处理的scheme打开页面事件
            val urlScheme =
                eventViewModel.openPageBySchemeEvent.value
            if (urlScheme != null) {
                eventViewModel.openPageBySchemeEvent.value = null
                LogUtil.log(
                    TAG,
                    "openPageBySchemeObserver host:" + urlScheme.getHost()
                )
                if (urlScheme.getHost()
                        ?.lowercase(Locale.ROOT) == "card"
                ) {
                    // card 类型暂不处理
                }
            }

            mainHandler.post { openCloudDriveIfShared(this@MainActivity) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        mainHandler.postDelayed({ refreshReminders(this@MainActivity) }, 2000)
    }

    /**
     * Tears down in this order: polling, the static drawer flag, call handling, share state, event
     * and network receivers, then any running call, then every forever observer and IM callback. A
     * one-to-one or group call that is still running sets isHalt, and the process exits only after
     * all the removals are done.
     */
    override fun onDestroy() {
        super.onDestroy()

        Log.e("TAG", "MainActivity: onDestroy  " + this)

        //退出时，停止轮询oneSignalId
        stopPollOneSignalId()
        isDrawerOpen = false
        mOnBackPressedCallback = null
        val groupVoiceCallManger = GroupVoiceCallManger.getInstance()
        groupVoiceCallManger.setCallHandling(false)
        ReceivedShareManager.clearMessageBean()
        EventBus.getDefault().unregister(this)
        IMEventManager.unregister(this)
        unregisterNetWorkChangeReceiver()
        // isHalt becomes true only when a call of a one-to-one or group channel type was running
        // here.
        var isHalt = false
        var ex: java.lang.Exception? = null
        try {
            if (CallManager.checkIsCalling(false)) {
                // 当前正在通话
                val channelType = CallManager.mChannelType
                // A one-to-one call picks a handlerVoice code from the manager status: 2 while
                // CALLING, 4 for CALL_OUT, 3 for CALL_IN; any other status sends none. Then the
                // timer service stops with code 3 and the socket closes.
                if (channelType == UserCallStatusBean.ChannelType.SINGLE_VIDEO.type
                    || channelType == UserCallStatusBean.ChannelType.SINGLE_VOICE.type
                ) {
                    isHalt = true
                    // 当前是 1v1 音视频通话
                    val myInfoBean = appViewModel.getMyUserInfo()
                    myInfoBean?.run {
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
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                    BaseManager.getInstance().stopTimerService(3)
                    BaseManager.getInstance().closeWebSocket()
                } else if (channelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type
                    || channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type
                ) {
                    // A group call reports its end through SyncManager with code 2, hangs up, and
                    // stops the timer service with code 4.
                    isHalt = true
                    MediaPlayerUtil.playMusic()
                    // 发送结束通知
                    val channel = groupVoiceCallManger.getChannel()
                    val myImUserId = groupVoiceCallManger.myImUserId
                    SyncManager.syncVoiceCall(channel, myImUserId, 2)
                    groupVoiceCallManger.hangup()
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                    BaseManager.getInstance().stopTimerService(4)
                    BaseManager.getInstance().closeWebSocket()
                }
            }
            //关闭会议前台service
            val channelName = ConferenceController.getInstance().roomState.meetingId.get()
            // A non-empty meetingId stops the meeting foreground service, but only when
            // notifications can be shown.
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
            // Failures in the call teardown are caught, so the observer removals below still run.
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
        // The process exits only after an interrupted call; otherwise the app process keeps
        // running without this activity.
        if (isHalt) {
            exitProcess(0)
        }
    }

    /**
     * Runs when an existing MainActivity is brought forward with a new intent. An isRecreate extra
     * rebuilds the activity; ACTION_ACCEPT repeats the accept steps from initView. setIntent is
     * not called, so getIntent still returns the earlier intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isNewIntent = true
        if (intent == null) {
            return
        }
        defaultTabBarIndex = intent.getIntExtra("defaultTabBarIndex", defaultTabBarIndex)
        if (intent.getBooleanExtra("isRecreate", false)) {
            recreate()
        } else {
            val action = intent.action
            if (CallInAction.ACTION_ACCEPT == action) {
                //关闭铃声，关闭通知
                val notificationManager = getNotificationManager(this@MainActivity)
                notificationManager?.cancel(NotificationCallManager.CALL_NOTIFICATION_ID)
                MediaPlayerUtil.stopMusic()
                //接入系统电话服务
                CallTelecomHelper.acceptIncomingCall()
                CallTelecomHelper.endIncomingCall(this@MainActivity)
                val callInAction = resolveCallInAction(intent)
                if (callInAction != null) {
                    App.callInAction = callInAction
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

    /**
     * A pending share is sent only while the socket is up, and then cleared; otherwise it waits
     * for onSessionReady. Every resume with a live socket queries the call status again, and
     * isUserCallStatusGetting blocks overlapping queries.
     */
    override fun onResume() {
        super.onResume()
        if (App.shareUri != null && IMWebSocketClient.isAvailable) {
            ReceivedShareManager.shareFile(
                this,
                App.shareUri!!,
                appViewModel.currentTenantId.value ?: 0
            )
            App.shareUri = null
        }
        if (IMWebSocketClient.isAvailable) {
            getUserCallStatus()
        }
    }

    /**
     * On API 33 and above, POST_NOTIFICATIONS is requested through XXPermissions with
     * PermissionInterceptor, and polling starts in the callback whether or not it was granted.
     * Earlier versions need no runtime permission and start polling at once. startPollOneSignalId
     * removes a running chain first, so repeated starts keep a single loop.
     */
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

    /**
     * Posts this user's call state through HttpClientUtils: status 4 for channelName, microphone,
     * video and occupied all set to 0, plus profile fields when a profile exists. The path puts
     * imUserId in front of /usercallstatus, so imUserId u7 gives u7/usercallstatus. Both callbacks
     * only call super.
     */
    fun postMyCallInfo(channelName: String) {
        val info = HashMap<String, Any>()
        info["channelName"] = channelName
        info["status"] = 4
        val extendValue = HashMap<String, String>()
        extendValue["isOpenMic"] = "0"
        extendValue["isOpenVideo"] = "0"
        extendValue["isOccupied"] = "0"
        val myInfoBean = appViewModel.getMyUserInfo("")
        if (myInfoBean != null) {
            extendValue["tenantId"] = myInfoBean.tenantId.toString()
            extendValue["imUserId"] = myInfoBean.imUserId
            extendValue["avatar"] = myInfoBean.avatar
            extendValue["nickName"] = myInfoBean.nickName
            extendValue["steadyWorkUserId"] = myInfoBean.steadyWorkUserId
        }
        info["extendValue"] = extendValue
        val imUserId = appViewModel.getMyUserInfo()?.imUserId ?: ""
        HttpClientUtils.post("$1/usercallstatus".replace("$1", imUserId, false), info,
            object : HttpClientUtils.HttpCallback() {
                override fun onResponseBody(responseBody: String) {
                    super.onResponseBody(responseBody)
                }

                override fun onCallFailure(error: String) {
                    super.onCallFailure(error)
                }
            })
    }

    /**
     * A user who left is marked LeaveOffice locally without a network call, and only if they are
     * already a contact. Any other change fetches the user again, passing the event's tenant id
     * for both tenant parameters.
     */
    fun onEvent(event: UserChangeEvent) {
        // 用户离开企业或者删除后，更新一下本地转台
        if (event.userChangeBean.workStatus == WorkStatusEnum.LeaveOffice.type) {
            val userInfo = appViewModel.getContactUserInfo(
                event.userChangeBean.imUserId, event.userChangeBean.tenantId
            )
            userInfo?.let {
                it.workStatus = WorkStatusEnum.LeaveOffice.type
                appViewModel.saveContactUserInfo(it, true)
            }
        } else {
            requestContactViewModel.getUserInfo(
                event.userChangeBean.userId,
                event.userChangeBean.tenantId,
                event.userChangeBean.tenantId
            )
        }
    }

    /**
     * Only forwards from the file-share source are handled; other sources are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ForwardEvent) {
        if (event.source == ReceivedShareManager.SOURCE_SHARE_FILE) {
            ReceivedShareManager.shareToContacts(event, this, null, false)
        }
    }

    /**
     * A notification tap is handled at once only while the socket is up; otherwise this method
     * does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    // event为通知点击事件封装的pushBean
    fun onMessageEvent(event: PushBean) {
        LogUtil.e(TAG, "onMessageEvent: $event")
        if (IMWebSocketClient.isAvailable) {
            handlerOpenedPush(event)
        }
    }

    /**
     * 获取水印
     */
    fun onEvent(event: WaterMarkEvent) {
        // Any watermark event fetches all watermarks again, and observeWaterMarks replaces
        // WaterMarkManager's list.
        requestLoginRegisterViewModel.getWaterMarkInfo()
    }

    /**
     * @param event TelephoneC2CCallInEvent
     * @description 处理单聊音视频通话信令
     */
    @Synchronized
    fun onEvent(event: TelephoneC2CCallInEvent) {
        // The method is @Synchronized, so two signals never run their status changes at the same
        // time. myImUserId is this account's id in the message's tenant, and it tells this
        // account's own signals from the other party's.
        val message: TelephoneMessage = event.message
        val tenantId: Int = event.myTenantId
        val myImUserId: String = appViewModel.getMyImUserIdByTenantId(tenantId)

        // A null customContentBean matches no branch, and the signal is dropped.
        when (message.customContentBean?.type) {
            1 -> {
                // 呼叫取消
                dismissIncomingCallUiIfNeeded(resolveC2CCallChannelId(message))
                // This check reads the event view model's status, while the own-account branch
                // below reads GroupVoiceCallManger's status; a call in sets both.
                if (listOf(CallStatusType.TIME_OUT.type, CallStatusType.NOTHING.type)
                        .contains(eventViewModel.callPhoneStatus.value)
                ) {
                    return
                }
                // A cancel sent by this account while the manager is in CALL_IN reports code 7 and
                // returns to idle without the hang-up tone.
                when (message.fromId) {
                    myImUserId -> {
                        if (GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.CALL_IN.type) {
                            MediaPlayerUtil.playMusic()
                            GroupVoiceCallManger.getInstance()
                                .handlerVoice(7, message.fromId)
                            eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                            return
                        }
                    }
                }
                // The hang-up tone follows 100 ms later.
                mainHandler.postDelayed({
                    playHangupRingtone(message, tenantId)
                }, 100)
                // 对端具体判断
                val allUserBean = GroupVoiceCallManger.getInstance().allUserList.find {
                    it.userId == message.fromId
                }
                // allUserState stays 1 when the sender is not in allUserList. For a sender found
                // in invitedUserList, state 2 reports code 2 with false for both roles; otherwise
                // an inviter reports 4 and an invitee 3. A sender missing from invitedUserList
                // reports nothing.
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
                // The busy message goes out 500 ms later through sendBusyCallMessage.
                mainHandler.postDelayed({
                    sendBusyCallMessage(this@MainActivity, message, myImUserId)
                }, 500)
            }

            0 -> {
                // 收到呼叫
                if (message.fromId == myImUserId) {
                    // Calls this account started are never rung here.
                    return
                }
                // contentBean, parsed from customContent, supplies the channelName and channelType
                // used for hang-ups and for the call screen.
                val contentBean = JsonUtil.fromJson(
                    message.customContent, CustomContentBean::class.java
                )
                when {
                    // Busy means CallManager holds a call, the phone has a system call, or a
                    // meeting room is in progress. The new caller is then hung up with reason 2
                    // and sent a 105 message, unless the signal belongs to the current channel or
                    // has no customContentBean.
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
                        // Nothing is shown here while in the background; the call-status query in
                        // onResume can show the call later.
                        if (appViewModel.isCurrentRunningForegrounded.value == false) {
                            return
                        }
                        if (CallManager.isCallExpired(message.groupId, message.timestamp.toLong())) {
                            return
                        }
                        // 找不到发起人则直接返回忙线
                        if (appViewModel.getContactUserInfo(
                                message.fromId, tenantId
                            ) == null
                        ) {
                            // A caller who is not a contact in this tenant is hung up with reason
                            // 1.
                            GroupVoiceCallManger.getInstance().hangupByOthers(
                                receive = message.receiver,
                                channelId = contentBean.channelName,
                                channelType = contentBean.channelType,
                                reasonType = 1
                            )
                            return
                        }
                        // Ring rule: do-not-disturb contacts get only the no-argument playMusic;
                        // everyone else gets the looping call ringtone, with sound and vibration
                        // set by isAllowNotification.
                        when (appViewModel.getContactUserInfo(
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
                        appViewModel.getContactUserInfo(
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
                            // The status is set on eventViewModel with setValue, so
                            // onCallStatusChanged runs now, and on the manager, which the cancel
                            // and type 3 branches read.
                            eventViewModel.callPhoneStatus.value = CallStatusType.CALL_IN.type
                            GroupVoiceCallManger.getInstance().callPhoneStatus = CallStatusType.CALL_IN.type
                            GroupVoiceCallManger.getInstance().setChannel(
                                contentBean.channelName, myImUserId
                            )

                            val intent = Intent(
                                this, GroupVoiceCallActivity::class.java
                            )
                            // Group video and group voice channel types turn the group UI on;
                            // one-to-one types leave it as it was.
                            if (message.customContentBean.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type) {
                                GroupVoiceCallManger.getInstance().setShowGroupUI(true)
                            } else if (message.customContentBean.channelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type) {
                                GroupVoiceCallManger.getInstance().setShowGroupUI(true)
                            }
                            CallManager.mBusinessID =
                                message.customContentBean.businessID
                            CallManager.mChannelType =
                                message.customContentBean.channelType
                            intent.putExtra("friendUserId", message.customContentBean.friendUserId)
                            intent.putExtra("imUserId", message.fromId)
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
                // A type 3 from this account while the manager is in CALL_IN reports code 6,
                // returns to idle and dismisses the incoming UI. From anyone else it is ignored.
                if (message.fromId == myImUserId) {
                    if (GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.CALL_IN.type) {
                        MediaPlayerUtil.playMusic()
                        GroupVoiceCallManger.getInstance()
                            .handlerVoice(6, message.fromId)
                        eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                        dismissIncomingCallUiIfNeeded(resolveC2CCallChannelId(message))
                    }
                    return
                }
            }

            104 -> {
                // 收到群推送，隐藏通知栏
                dismissIncomingCallUiIfNeeded(resolveC2CCallChannelId(message))

                // A 104 for the current channel addressed to this account clears the outgoing-call
                // status and the ring.
                val channelId = message.groupId
                if (channelId == GroupVoiceCallManger.getInstance().channel
                    && message.receiver == GroupVoiceCallManger.getInstance().myImUserId
                ) {
                    // 有一个人加入，直接取消呼叫中的阴影页面
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                    MediaPlayerUtil.playMusic()
                }
            }
        }
    }

    /**
     * Handles group call invitations with noticeType 13 or 15. A call is taken up only when no
     * other is being handled, the status is NOTHING, there is no system call and no meeting;
     * callHandling then stays set until handleIncomingCall releases it. In any other state the
     * invitation is rejected with code 1 from this account, provided a profile exists.
     */
    fun onEvent(event: GroupCallInEvent) {
        val msg = event.message
        if (msg.noticeType == 13
            || msg.noticeType == 15
        ) {
            val myTenantId: Int = event.myTenantId
            if (!GroupVoiceCallManger.getInstance().isCallHandling
                && GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.NOTHING.type
                && !AppUtil.isSystemTelephonyCalling(this)
                && ConferenceController.getInstance().roomState.meetingId.get().isEmpty()
            ) {
                GroupVoiceCallManger.getInstance().isCallHandling = true
                var hasAllGroupMember = true
                val content =
                    JsonUtil.fromJson(
                        msg.messageContent,
                        MessageContentBean::class.java
                    )
                // Walks the ChannelType entries to find the message's type. Each group type sets
                // its own business id in CallManager, and a type that matches no entry starts
                // nothing.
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
                        // becomes false, and the group's members are fetched before the call shows.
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
                        // The UI part runs on the main thread. It stops only when the status is
                        // still NOTHING and CallManager already holds a call.
                        runOnUiThread {
                            if (GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.NOTHING.type) {
                                // 已无需继续处理
                                if (CallManager.checkIsCalling(false)) {
                                    return@runOnUiThread
                                }
                            }
                            handleIncomingCall(msg, hasAllGroupMember, this@MainActivity, myTenantId)
                        }
                        break
                    }
                }
            } else {
                // 已有通信或者会议在进行，直接拒绝
                val content =
                    JsonUtil.fromJson(
                        msg.messageContent,
                        MessageContentBean::class.java
                    )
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

    /**
     * An end notice for the current channel hangs up a call that is in progress. The incoming UI
     * for that group is dismissed in every case.
     */
    fun onEvent(event: GroupCallEndEvent) {
        val msg = event.message
        if (msg.groupId == GroupVoiceCallManger.getInstance().channel) {
            if (CallManager.checkIsCalling(false)) {
                MediaPlayerUtil.playMusic(true, false, R.raw.ringtone_call_hangup)
                GroupVoiceCallManger.getInstance().hangup()
                eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
            }
        }
        dismissIncomingCallUiIfNeeded(msg.groupId)
    }

    /**
     * Looks up the group to get its name, which is used as the meeting number. Path: imUserId,
     * then /group/, then the group id, so u7 and g1 give u7/group/g1. If a meeting is already
     * joined, nothing happens. If busy with a call, a system call or a room, the notification is
     * closed as busy and the meeting is looked up so observeMeetingCall can mark it RejectByBusy.
     * Otherwise the reminder screen opens.
     */
    fun onEvent(event: MeetingCallInEvent) {
        val msg = event.message
        val myTenantId: Int = event.myTenantId
        val myImUserId: String = appViewModel.getMyImUserIdByTenantId(myTenantId)
        var url = "\$1/group/\$2"
            .replace("\$1", myImUserId)
            .replace("\$2", msg.groupId)
        HttpClientUtils.get(url, object : HttpClientUtils.OnRequestCallBack {
            override fun onSuccess(response: String) {
                val meetingInfo =
                    GsonUtil.jsonToBean(response, GroupInfo::class.java)
                val groupName: String? = meetingInfo.groupName
                if (ConferenceController.getInstance().roomState.meetingId.get().isNotEmpty()) {
                    return
                }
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

            // A failed lookup drops the invitation.
            override fun onError(errCode: Int, errMsg: String?) {
            }

        })
    }

    /**
     * Makes the same group request as the call-in handler, but ignores both outcomes.
     */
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

    /**
     * messageType 8 opens PcToPhoneUnlockActivity sliding in from the bottom. SINGLE_TOP with
     * CLEAR_TOP reuses an instance that already exists instead of stacking another, and NEW_TASK
     * is set as well.
     */
    fun onEvent(event: SystemNotificationEvent) {
        val msg = event.bean
        // 电脑端请求手机解锁
        if (msg.messageType == 8) {
            val content =
                JsonUtil.fromJson(
                    msg.content,
                    PcInfoBean::class.java
                )
            val intent = Intent(this, PcToPhoneUnlockActivity::class.java)
            intent.putExtra("deviceName", content.deviceName)
            intent.putExtra("deviceId", content.deviceId)
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

            val options = ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_bottom,
                R.anim.slide_hold
            )
            startActivity(intent, options.toBundle())
        }
    }

    /**
     * Skips the request while the update dialog shows, so no second dialog is built over it.
     * Otherwise config is requested from the cached base URL with false, and observeConfig decides
     * again.
     */
    private fun checkUpdate() {
        if (appUpdateDialog != null && appUpdateDialog!!.isShowing) {
            return
        } else {
            requestConfigViewModel.getConfig(CacheUtil.getBaseUrl(), false)
        }
    }

    /**
     * Once the meeting is found, marks this user's call type for it as RejectByBusy with an empty
     * list. A null meeting is ignored.
     */
    private fun observeMeetingCall(activity: MainActivity, resultState: ResultState<SimpleInfoBean?>) {
        activity.parseState(resultState, {
            it ?: return@parseState
            activity.requestRealTimeViewmodel.setMeetingCallType(
                it.meetingId,
                MeetingCallingTypeReq(CallType.RejectByBusy.type, arrayListOf())
            )
        })
    }

    /**
     * navigationID 0 removes the fragment in fragment_left_main_pad. commitAllowingStateLoss lets
     * this run even after the state is saved.
     */
    private fun observeFragmentNavigation(activity: MainActivity, bean: FragmentBean?) {
        if (bean?.navigationID==0){
            //将R.id.fragment_left_main_pad里面的fragment移除掉
            val fragmentManager = activity.supportFragmentManager
            val fragment = fragmentManager.findFragmentById(R.id.fragment_left_main_pad)
            if (fragment != null) {
                Log.e("TAG", "移除R.id.fragment_left_main_pad里面的fragment: $fragment")
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Applies every enterprise-app response and does nothing after destruction. When
     * observeNet138Code made the request, the attached Net138CodeBean also shows app_no_open,
     * starts MainActivity again and switches to tab 0.
     */
    private fun observeEnterpriseApps(activity: MainActivity, resultState: ResultState<MutableList<EnterpriseAppBean>>) {
        if (activity.isDestroyed)return
        activity.parseStateAndRequestAttachedParameters(resultState,{ response, param ->
            appViewModel.applyEnterpriseAppListResponse(response)
            Log.e("231123131231231", "response = $response")
            if (param is Net138CodeBean){
                Log.e("138138", "param = ${param.toJson()}")
                ToastUtil.showToast(R.string.app_no_open)
                val intent = Intent(activity, MainActivity::class.java)
                activity.startActivity(intent)
                eventViewModel.changeMainTabBarIndex.value = 0
            }
        },{ e, _ ->
            activity.showToast(e)
        })
    }

    // Reloads the enterprise apps, attaching the code bean to the request
    private fun observeNet138Code(activity: MainActivity, bean: Net138CodeBean) {
        Log.e("138138", "111111111111111")
        activity.requestUserViewModel.getEnterpriseApp(requestParam = bean)
    }

    /**
     * Applies the posted container width to the drawer panel.
     */
    private fun observeScreenWidth(activity: MainActivity, width: Int?) {
        activity.setDrawerWidth(width!!)
    }

    /**
     * The PC entry in the drawer shows only when the online-device list is non-empty, and it is
     * hidden on error.
     */
    private fun observePcLogoVisibility(activity: MainActivity, resultState: ResultState<MutableList<ContactInfoBean>>) {
        activity.parseState(resultState, {
            if (it.isEmpty()) {
                activity.mDatabind.pcLogo.visibility = View.GONE
                activity.mDatabind.pcText.visibility = View.GONE
            } else {
                activity.mDatabind.pcLogo.visibility = View.VISIBLE
                activity.mDatabind.pcText.visibility = View.VISIBLE
            }
        }, {
            activity.mDatabind.pcLogo.visibility = View.GONE
            activity.mDatabind.pcText.visibility = View.GONE
        })
    }

    /**
     * Caches the profiles and rebuilds both lookups from scratch. The tenant-to-imUserId map is
     * cleared first so tenants that were left disappear, and userInfoMap is keyed by tenantId, a
     * later entry winning over an earlier one with the same tenant. Then the drawer shows the
     * current tenant's profile, using tenant 0 when none is set, and watermarks are fetched.
     */
    private fun observeUserInfoList(activity: MainActivity, resultState: ResultState<MutableList<UserInfo>>) {
        activity.parseState(resultState, {
            CacheUtil.setMyUserInfoList(it)
            TenantImUserIdMapping.tenantIdImUserIdMap.clear()
            val userInfoMap = HashMap<Int, ContactUserBean>()
            it.forEach {
                userInfoMap[it.tenantId] = it
                TenantImUserIdMapping.tenantIdImUserIdMap[it.tenantId] = it.imUserId
            }
            appViewModel.userInfoMap.value = userInfoMap
            val userInfo = appViewModel.getMyUserInfo(appViewModel.currentTenantId.value ?: 0)
            userInfo?.let { activity.showDrawerUserInfo(it) }
            activity.requestLoginRegisterViewModel.getWaterMarkInfo()
        })
    }

    /**
     * Locked keeps the drawer closed and blocks swipes; unlocked allows both.
     */
    private fun observeDrawerLockMode(activity: MainActivity, isLocked: Boolean) {
        activity.mDatabind.drawerLayout.setDrawerLockMode(if (isLocked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Acts only when the requested state differs from the drawer's own, so repeated values do
     * nothing. Opening refreshes the name, the avatar and the position line, which is visible only
     * when the tenant's display keys include Post.
     */
    private fun observeDrawerState(activity: MainActivity, isOpen: Boolean) {
        if (isOpen && !activity.mDatabind.drawerLayout.isOpen) {
            activity.mDatabind.drawerLayout.openDrawer(GravityCompat.START)
            activity.mDatabind.tvNickName.text = appViewModel.getMyUserInfo()?.nickName
            activity.mDatabind.ivHeader.setImageHeaderUrl(appViewModel.getMyUserInfo()?.avatar)
            activity.mDatabind.tvPosition.visibility = View.INVISIBLE
            appViewModel.archOrgMap[appViewModel.currentTenantId.value ?: 0]?.internallyUserBaseInfoDisplayKeys?.let {
                it.forEach {
                    when(it.toInt()){
                        UserInfoDisplayEnum.Post.value->{
                            activity.mDatabind.tvPosition.visibility = View.VISIBLE
                            activity.mDatabind.tvPosition.text=appViewModel.getMyUserInfo()?.postName
                        }
                    }
                }
            }
        } else if (!isOpen && activity.mDatabind.drawerLayout.isOpen) {
            activity.mDatabind.drawerLayout.close()
        }
    }

    /**
     * Sorts descending by tenantId. deleteConversation reads the list published just before it, so
     * it must come after that assignment. The drawer lists only tenants above 0.
     */
    private fun observeEnterpriseList(activity: MainActivity, resultState: ResultState<MutableList<EnterpriseInfo>>) {
        activity.parseState(resultState,{
            val enterprises=it
            if (enterprises.size>1){
                enterprises.sortByDescending {
                    it.tenantId
                }
            }
            appViewModel.enterpriseList.value= enterprises
            activity.deleteConversation()
            CacheUtil.setEnterpriseList(enterprises)
            val currentTenantId = appViewModel.currentTenantId.value
            enterprises.find { it.tenantId == currentTenantId }?.let { CacheUtil.setCurrentEnterprise(it) }
            activity.drawerCompanyAdapter.setList(enterprises.filter { it.tenantId > 0 })
        },{
            activity.showToast(it)
        })
    }

    /**
     * On success the tenant picked in the drawer becomes current and cached, the drawer and
     * watermarks refresh, and setting switchCompanySuccess to true makes onEnterpriseSwitched
     * recreate the activity. A null preSwitchEnterpriseInfo leaves the tenant unchanged.
     */
    private fun observeSwitchUser(activity: MainActivity, resultState: ResultState<UserInfo>) {
        activity.parseState(resultState,{
            activity.dismissLoading()
            activity.preSwitchEnterpriseInfo?.run {
                appViewModel.currentTenantId.value = tenantId
                CacheUtil.setCurrentEnterprise(this)
            }
            activity.showDrawerUserInfo(it)
            WaterMarkManager.instance.init()
            activity.drawerCompanyAdapter.notifyDataSetChanged()
            eventViewModel.switchCompanySuccess.value = true
        },{
            activity.dismissLoading()
            activity.showToast(it)
        })
    }

    /**
     * Copies the result into a new list. An empty list, like an error, clears the watermarks with
     * null.
     */
    private fun observeWaterMarks(activity: MainActivity, resultState: ResultState<MutableList<WaterMarkBean>>) {
        if (activity.isDestroyed)return
        activity.parseState(resultState,{
            val list= arrayListOf<WaterMarkBean>()
            list.addAll(it)
            if (list.isNotEmpty()){
                WaterMarkManager.instance.setMarkList(list)
            }else{
                WaterMarkManager.instance.setMarkList(null)
            }
        },{
            WaterMarkManager.instance.setMarkList(null)
            activity.showToast(it)
        })
    }

    /**
     * Clears the event before acting, so the same Uri is handled once. Host cloudshare opens the
     * url query parameter in WebCloudActivity when the current tenant has CloudDrive; the return
     * there for a disabled CloudDrive also skips the meetingNum part. Whatever the host, a
     * meetingNum parameter opens MeetingDetailFragment when Meeting is enabled. Exceptions are
     * printed and swallowed.
     */
    private fun observeOpenPageByScheme(activity: MainActivity, uri: Uri?) {
        if (uri==null)return
        eventViewModel.openPageBySchemeEvent.value=null
        LogUtil.d("openPageBySchemeObserver", "host:${uri.host}")
        try {
            when (uri.host?.lowercase(Locale.ROOT)) {
                "card" -> {

                }
                "cloudshare" -> {
                    val url = uri.getQueryParameter("url") ?: ""
                    if (url.isNotEmpty()) {
                        val currentTenantId = appViewModel.currentTenantId.value ?: 0
                        if (!AppViewModel.isEnterpriseAppEnable(currentTenantId, ApplicationType.CloudDrive)){
                            return
                        }
                        WebCloudActivity.openActivity(activity,currentTenantId,url)
                    }
                }
            }
            // 视讯会议
            uri.getQueryParameter("meetingNum")?.let {
                if (!CacheUtil.isEnterpriseAppEnable(ApplicationType.Meeting)) {
                    ToastUtil.showToast(R.string.app_no_open)
                    return
                }
                val bundle = Bundle()
                bundle.putString("meetingNum", it)
                activity.startContainerActivity(MeetingDetailFragment::class.java.canonicalName, bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the list, dropping codes that CountryUtil does not know. An error keeps the old
     * list.
     */
    private fun observeCountryList(activity: MainActivity, resultState: ResultState<MutableList<CountryRespBean>>) {
        activity.parseState(resultState, {
            appViewModel.countryList.clear()
            it.forEach {
                CountryUtil.getCountry(it.countryCode)?.let {
                    appViewModel.countryList.add(it)
                }
            }
        }, {
        })
    }

    private fun saveToken(token: String?) {
        CacheUtil.setToken(token)
    }

    /**
     * A false value ends MainActivity: the PadMainFragment pane is removed, the selected chat and
     * App.nowGroupId are cleared, then finish runs. True does nothing.
     */
    private fun finishWhenHidden(visible: Boolean) {
        if (!visible) {
            //结束掉主界面和左侧面板fragment
            val fm = supportFragmentManager
            val leftFragment = fm.findFragmentById(R.id.fragment_left_main_pad)
            if (leftFragment != null) {
                Log.e("TAG", "移除R.id.fragment_left_main_pad里面的fragment: $leftFragment")
                fm.beginTransaction().remove(leftFragment)
                    .commitAllowingStateLoss()
            }
            //清除聊天界面数据
            eventViewModel.nowClickChatMessage.postValue(null)
            App.nowGroupId = ""
            finish()
        }
    }

    /**
     * Deletes local conversations whose tenant is not in enterpriseList; tenant 0 conversations
     * are always kept. Example: enterprises 5 and 9 with a conversation of tenant 7 deletes that
     * one. With a null list every non-zero tenant's conversation is deleted.
     */
    private fun deleteConversation() {
        val list = ArrayList<Int>()

        if (appViewModel.enterpriseList.value != null) {
            for (item in appViewModel.enterpriseList.value!!) {
                list.add(item.tenantId)
            }
        }

        // Drop local conversations of tenants the user no longer belongs to
        for (item in ConversationManager.getInstance().mapConversation.values) {
            if (!list.contains(item.tenantId) && item.tenantId != 0) {
                V2TIMManager.getConversationManager().deleteConversation(
                    item.groupID,
                    item.tenantId,
                    true,
                    object : V2TIMCallback {
                        override fun onSuccess() {
                            Log.d("TAG", "deleteConversation success: " + item.groupID)
                        }

                        override fun onError(code: Int, desc: String?) {
                            Log.e("TAG", "deleteConversation error: " + item.groupID + " " + code + " " + desc)
                        }
                    }
                )
            }
        }
    }

    //region 四、其他工具方法：一般用于观察信息，数据处理
    private fun onForegrounded(foregrounded: Boolean) {
        // On return to the foreground this restarts the timer service when a connector domain is
        // known, checks for updates, and fetches watermarks. On the next main-loop pass it opens a
        // copied internal share link in WebCloudActivity when CloudDrive is on, clearing the
        // clipboard so the link opens once. Going to the background does nothing here.
        if (foregrounded) {
            if (!TextUtils.isEmpty(BaseManager.connectorDomain)) {
                LogUtil.log(
                    TAG,
                    "切到前台重连Socket  " + IMWebSocketClient.isAvailable
                )
                BaseManager.getInstance().startTimerService()
            }
            //APP更新
            checkUpdate()

            requestLoginRegisterViewModel.getWaterMarkInfo()

            mainHandler.post {
                val copiedLink = ClipboardUtil.getCopiedLink()
                if (!TextUtils.isEmpty(copiedLink)) {
                    val shareDomain =
                        UrlConfig.isUrlContainsAnyDomain(copiedLink!!, UrlConfig.internalShareDomains)
                    if (shareDomain != null) {
                        if (AppViewModel.isEnterpriseAppEnable(
                                appViewModel.currentTenantId.value?:0,
                                ApplicationType.CloudDrive
                            )
                        ) {
                            ClipboardUtil.clear()
                            WebCloudActivity.openActivity(
                                this@MainActivity,
                                appViewModel.currentTenantId.value?:0,
                                copiedLink,
                                shareDomain
                            )
                        }
                    }
                }
            }
        }
    }

    private fun onSessionReady(ready: Boolean) {
        // On login this asks for both reminder kinds, runs a pending notification tap, and sends a
        // pending share, clearing App.shareUri so it is shared once.
        if (ready) {
            requestCalendarViewModel.getTodoReminder()
            requestCalendarViewModel.getScheduleReminder()
            //待处理切到App时候 收到push事件
            if (App.openedPushBean != null) {
                handlerOpenedPush(App.openedPushBean!!)
            }
            if (App.shareUri != null) {
                ReceivedShareManager.shareFile(
                    this,
                    App.shareUri!!,
                    appViewModel.currentTenantId.value?:0
                )
                App.shareUri = null
            }
        }
        // The call status is queried only when logged in, in the foreground and after contacts
        // have loaded, because getUserCallStatus hangs up on callers it cannot find among the
        // contacts.
        if (ready && appViewModel.isCurrentRunningForegrounded.value?:false) {
            val end = eventViewModel.contactLoadCompletedEvent.value
            if (end != null && end) {
                getUserCallStatus()
            }
        }
    }

    /**
     * Acts only while IncomingCallActivity is alive. It stops when both channel ids are known and
     * differ. Otherwise the call notification and the system incoming UI go away, and, unless a
     * GroupVoiceCallActivity is still live, the ring stops, the channel is cleaned and the status
     * set to NOTHING.
     */
    private fun dismissIncomingCallUiIfNeeded(incomingChannel: String?) {
        if (!IncomingCallActivity.isAlive) return
        val currentChannel: String? = GroupVoiceCallManger.getInstance().channel
        if (!incomingChannel.isNullOrEmpty()
            && !TextUtils.isEmpty(currentChannel)
            && currentChannel != incomingChannel
        ) {
            return
        }
        // 取消通知 + 结束系统通话 UI
        notificationManager?.cancel(NotificationCallManager.CALL_NOTIFICATION_ID)
        CallTelecomHelper.endIncomingCall(this)
        // Counts any GroupVoiceCallActivity that is not finishing, including the one for this
        // call; while such a screen lives it keeps the channel and the status.
        fun hasVisibleOrOtherGroupCallActivity(): Boolean {
            val activities = App.instance.getActivityList()
            return activities.any { act ->
                act is GroupVoiceCallActivity && !act.isFinishing
            }
        }
        if (hasVisibleOrOtherGroupCallActivity()) return

        MediaPlayerUtil.playMusic()
        if (!TextUtils.isEmpty(GroupVoiceCallManger.getInstance().channel)) {
            GroupVoiceCallManger.getInstance().cleanChannel();
        }
        eventViewModel.callPhoneStatus.value = CallStatusType.NOTHING.type
    }

    //endregion
    private fun getConfig() {
        // A cached country code chooses one URL: CN selects CONFIG_URL_CN, any other code
        // CONFIG_URL. With no code, equal URLs, compared ignoring case, are requested once;
        // otherwise each non-empty URL is requested, so observeConfig can receive two results.
        val locale = CacheUtil.getConfigCountryCode()
        if (locale.isNotEmpty()) {
            if (locale == "CN") {
                requestConfigViewModel.getConfig(AppConfig.CONFIG_URL_CN)
            } else {
                requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
            }
        } else {
            if (AppConfig.CONFIG_URL.equals(AppConfig.CONFIG_URL_CN, true)) {
                requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
            } else {
                if (!TextUtils.isEmpty(AppConfig.CONFIG_URL)) {
                    requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
                }
                if (!TextUtils.isEmpty(AppConfig.CONFIG_URL_CN)) {
                    requestConfigViewModel.getConfig(AppConfig.CONFIG_URL_CN)
                }
            }
        }
    }

    @Synchronized
    private fun getUserCallStatus() {
        Log.e("TAG", ": getUserCallStatus" )
        //不是空闲状态
        if (eventViewModel.callPhoneStatus.value != CallStatusType.NOTHING.type) {
            return
        }

        //如果当前是手机锁屏状态
        if (NotificationCallManager.isScreenOffOrLocked(this)) {
            Log.e("TAG", ": 当前处于锁屏状态" )
            return
        }

        //如果当前有电话处于通话状态，断开SDK
        if (App.callInAction != null && AppUtil.isSystemTelephonyCalling(baseContext)) {
            App.callInAction = null
            GroupVoiceCallManger.getInstance().cleanChannel()
            ToastUtil.showToast(getString(R.string.system_telephony_calling))
            return
        }

        if (isUserCallStatusGetting) {
            return
        }

        isUserCallStatusGetting = true
        //如果返回程序在前台 检查当前通话
        BaseManager.getInstance()
            .getUserCallStatus(object : V2TIMValueCallback<List<out UserCallStatusBean>>() {
                override fun onSuccess(userCallList: List<out UserCallStatusBean>) {
                    // The busy flag is cleared 2 s later, not at once, so foreground events
                    // within that window start no new query. This is scheduled before the
                    // foreground and isDestroyed checks, so the flag is reset even when the app
                    // went away or the activity is gone.
                    mainHandler.postDelayed({ isUserCallStatusGetting = false }, 2000)
                    // Results are used only in the foreground and while the activity lives.
                    if (App.isCurrentRunningForegrounded) {
                        //停止
                        if (isDestroyed) {
                            return
                        }

                        // isCalling starts true only for a call CallManager already holds while no
                        // accept action is pending. It becomes true once a call screen opens, so
                        // later one-to-one entries are hung up as busy and later group entries are
                        // skipped.
                        var isCalling = App.callInAction == null && CallManager.checkIsCalling(false)

                        if (userCallList.isNotEmpty()) {
                            // Merging comes first, so a call sent to several of this user's
                            // accounts becomes one entry.
                            val bean = mergeUserCallStatusBean(userCallList)
                            for (callBean in bean) {
                                //服务器1分钟误差
                                if (App.serverTime - callBean.callTime >= 55 * 1000) {
                                    continue
                                }
                                //过时无效的通话
                                if (CallManager.isCallExpired(
                                        callBean.channelName,
                                        callBean.callTime
                                    )
                                ) {
                                    continue
                                }

                                //单聊
                                if (callBean.channelType == UserCallStatusBean.ChannelType.SINGLE_VOICE.type
                                    || callBean.channelType == UserCallStatusBean.ChannelType.SINGLE_VIDEO.type
                                ) {

                                    // An unknown caller is hung up with reason 1.
                                    if (appViewModel.getContactUserInfo(
                                            callBean.userId,
                                            callBean.myTenantId
                                        ) == null
                                    ) {
                                        GroupVoiceCallManger.getInstance().hangupByOthers(
                                            callBean.receiverId,
                                            callBean.channelName,
                                            callBean.channelType,
                                            1
                                        )
                                        continue
                                    }

                                    // With a call already open, the new one-to-one caller is hung
                                    // up with reason 2.
                                    if (isCalling) {
                                        GroupVoiceCallManger.getInstance().hangupByOthers(
                                            callBean.receiverId,
                                            callBean.channelName,
                                            callBean.channelType,
                                            2
                                        )
                                        continue
                                    }

                                    // While an accepted action is pending, a one-to-one entry for
                                    // another channel or from another caller is hung up as busy.
                                    if (App.callInAction != null && App.callInAction!!.action == CallInAction.ACTION_ACCEPT && (callBean.channelName != App.callInAction!!.groupId || callBean.userId != App.callInAction!!.fromId)) {
                                        GroupVoiceCallManger.getInstance().hangupByOthers(
                                            callBean.receiverId,
                                            callBean.channelName,
                                            callBean.channelType,
                                            2
                                        )
                                        continue
                                    }

                                    // Already on this channel locally with myUid still 0: the
                                    // channel is joined again and the whole pass ends here.
                                    if (App.callInAction == null && CallManager.checkIsCalling(false) && callBean.channelName == GroupVoiceCallManger.getInstance().channel && GroupVoiceCallManger.getInstance().myUid == 0) {
                                        //已在该频道但尚未加入，重新加入
                                        GroupVoiceCallManger.getInstance().joinAgora()
                                        return
                                    }

                                    val contactUserInfo = appViewModel.getContactUserInfo(
                                        callBean.userId,
                                        callBean.myTenantId
                                    )
                                    if (contactUserInfo != null) {
                                        GroupVoiceCallManger.getInstance().invitedUserList.add(
                                            VoiceCallUserStatusBean.getDefault(
                                                contactUserInfo,
                                                true,
                                                callBean.channelName
                                            )
                                        )
                                    }

                                    //当前类型
                                    CallManager.mChannelType = callBean.channelType
                                    // Video channel types choose the video business id, and every
                                    // other type chooses the voice one.
                                    CallManager.mBusinessID =
                                        if (callBean.channelType == UserCallStatusBean.ChannelType.SINGLE_VIDEO.type || callBean.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type)
                                            "message_videocall" else "steady_message_voicecall"

                                    //单聊
                                    startActivity(
                                        Intent(
                                            this@MainActivity,
                                            GroupVoiceCallActivity::class.java
                                        ).putExtra(
                                            "groupId",
                                            callBean.channelName
                                        ).putExtra("imUserId", callBean.userId)
                                            .putExtra("friendUserId", callBean.userId)
                                            .putExtra("userId", callBean.externalUserId)
                                            .apply {
                                                //后台直接点接听按钮进入
                                                if (App.callInAction != null) {
                                                    // autoAnswer is added whenever an accept action is
                                                    // pending.
                                                    putExtra("autoAnswer", true)
                                                }
                                            }
                                            .putExtra("myTenantId", callBean.myTenantId)
                                            .putExtra("type", CallStatusType.CALL_IN.type)
                                    )
                                    // The ring follows only when the call was not accepted
                                    // beforehand. A do-not-disturb contact gets the no-argument
                                    // playMusic, everyone else the looping ringtone.
                                    if (App.callInAction == null) {
                                        appViewModel.getContactUserInfo(
                                            callBean.userId,
                                            callBean.myTenantId
                                        )?.run {
                                            if (isNoDisturb) {
                                                MediaPlayerUtil.playMusic()
                                            } else {
                                                MediaPlayerUtil.playMusic(
                                                    MediaPlayerUtil.isAllowNotification(),
                                                    true, R.raw.ringtone_call_calling,
                                                    MediaPlayerUtil.isAllowNotification(), true
                                                )
                                            }
                                        } ?: let {
                                            MediaPlayerUtil.playMusic(
                                                MediaPlayerUtil.isAllowNotification(), true,
                                                R.raw.ringtone_call_calling, MediaPlayerUtil.isAllowNotification(), true
                                            )
                                        }
                                    }

                                    isCalling = true

                                    continue
                                }

                                //群聊流程
                                if (callBean.channelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type
                                    || callBean.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type
                                ) {

                                    if (isCalling) {
                                        continue
                                    }

                                    // A group entry opens when no accept action is pending, when
                                    // the pending action is not ACTION_ACCEPT, or when the entry's
                                    // channel is the accepted group.
                                    if (App.callInAction == null || App.callInAction!!.action != CallInAction.ACTION_ACCEPT || callBean.channelName == App.callInAction!!.groupId) {

                                        runOnUiThread {
                                            CallManager.mChannelType = callBean.channelType
                                            CallManager.mBusinessID =
                                                if (callBean.channelType == UserCallStatusBean.ChannelType.SINGLE_VIDEO.type || callBean.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type)
                                                    "message_videocall" else "steady_message_voicecall"
                                            GroupVoiceCallManger.getInstance().showGroupUI = true
                                            startActivity(
                                                Intent(
                                                    this@MainActivity,
                                                    GroupVoiceCallActivity::class.java
                                                ).putExtra(
                                                    "groupId",
                                                    callBean.channelName
                                                ).putExtra("myTenantId", callBean.myTenantId)
                                                    .putExtra("fromImUserId", callBean.userId)
                                                    .putExtra("fromNickName", "")
                                                    .putExtra("type", CallStatusType.CALL_IN.type)
                                                    .apply {
                                                        // Receiver ids are passed as myImUserIds only when
                                                        // merging produced more than one.
                                                        if (callBean.receiverIdList != null && callBean.receiverIdList.size > 1)
                                                            putStringArrayListExtra(
                                                                "myImUserIds",
                                                                callBean.receiverIdList as ArrayList<String>
                                                            )
                                                    }.apply {
                                                        // autoAnswer is set only when the accepted group and
                                                        // caller both match this entry.
                                                        if (App.callInAction != null && App.callInAction?.groupId.equals(
                                                                callBean.channelName
                                                            ) &&
                                                            App.callInAction?.fromId.equals(
                                                                callBean.userId
                                                            )
                                                        ) {
                                                            putExtra("autoAnswer", true)
                                                        }
                                                    }
                                            )
                                            // Without an accept action the ring follows the
                                            // group's do-not-disturb setting. A group missing from
                                            // the cache rings.
                                            if (App.callInAction == null) {
                                                SGroupManager.getGroupInfo(callBean.channelName)
                                                    ?.run {
                                                        if (isNoDisturb) {
                                                            MediaPlayerUtil.playMusic()
                                                        } else {
                                                            MediaPlayerUtil.playMusic(
                                                                MediaPlayerUtil.isAllowNotification(),
                                                                true,
                                                                R.raw.ringtone_call_calling,
                                                                MediaPlayerUtil.isAllowNotification(),
                                                                true
                                                            )
                                                        }
                                                    } ?: let {
                                                    MediaPlayerUtil.playMusic(
                                                        MediaPlayerUtil.isAllowNotification(),
                                                        true,
                                                        R.raw.ringtone_call_calling,
                                                        MediaPlayerUtil.isAllowNotification(),
                                                        true
                                                    )
                                                }
                                            }
                                        }

                                        // Once a group screen is requested, later group entries
                                        // are skipped.
                                        isCalling = true
                                    }
                                }
                            }

                        }

                        // In the foreground the accept action is used up by this pass either way,
                        // and with no call opened the channel is cleaned.
                        App.callInAction = null
                        if (!isCalling) {
                            //重置所有频道信息
                            GroupVoiceCallManger.getInstance().cleanChannel()
                        }

                    }
                }

                //查询用户呼叫状态失败
                override fun onError(code: Int, desc: String) {
                    // On failure the pending accept action is dropped, a held call's channel is
                    // cleaned, and the busy flag clears after the same 2000 ms delay.
                    App.callInAction = null
                    if (CallManager.checkIsCalling(false)) {
                        GroupVoiceCallManger.getInstance().cleanChannel()
                    }

                    mainHandler.postDelayed({ isUserCallStatusGetting = false }, 2000)
                }
            })
    }

    /**
     * Queries the call status only when the socket is connected and contacts have loaded.
     */
    private fun handleBackForegrounded() {
        if (appViewModel.imWebSocketConnectStatus.value == true) {
            //联系人加载完成
            if (eventViewModel.contactLoadCompletedEvent.value == true) {
                getUserCallStatus()
            }
        }
    }

    /**
     * 打开固定路线的页面
     */
    private fun handlerOpenedPush(pushBean: PushBean) {

        // Every branch clears App.openedPushBean so a tap runs once, and a finishing activity
        // drops it.
        LogUtil.e(TAG, "handlerOpenedPush  $pushBean")
        if (isFinishing) {
            App.openedPushBean = null
            return
        }

        when (pushBean.pushType) {

            0 -> {
                App.openedPushBean = null

            }

            2 -> {
                App.openedPushBean = null
            }

            3 -> {
                App.openedPushBean = null
            }

            1 -> {
                //跳转聊天对话框

                val activeGroupKey = BaseManager.activeGroupKey
                //当前已打开该会话则不处理
                if (activeGroupKey == null || activeGroupKey.groupId != pushBean.groupId) {
                    // Looks for a local conversation with that groupId in any tenant. If none
                    // exists, the group is requested with tenant 0 and observePush opens the chat.
                    val conversation =
                        ConversationManager.getInstance().mapConversation.values.firstOrNull {
                            it.groupID == pushBean.groupId
                        }

                    if (conversation != null) {
                        openChat(conversation)
                    } else {
                        //请求group进行展示打开聊天页面
                        requestGroupViewModel.getBatchGroupByPush(
                            mutableListOf(pushBean.groupId), 0, true, pushBean
                        )
                    }
                }

                App.openedPushBean = null

            }

            11 -> {
                App.openedPushBean = null
            }

            9 -> {
                //用户进入邮件界面并刷新
                eventViewModel.changeMainTabBarIndex.value = 1
                // Type 9 switches to tab 1 and refreshes the email screen.
                eventViewModel.refreshEmailFragmentEvent.value = true
                App.openedPushBean = null

            }

            else -> {
                App.openedPushBean = null
            }
        }
    }

    private fun initDrawLayout() {
        // Fills the drawer header from the current profile, sets up the company list, hooks up
        // every drawer entry, and tracks the drawer's open state.
        mDatabind.tvNickName.text = appViewModel.getMyUserInfo()?.nickName
        mDatabind.ivHeader.setImageHeaderUrl(appViewModel.getMyUserInfo()?.avatar)

        mDatabind.tvPosition.visibility = View.INVISIBLE
        appViewModel.archOrgMap[appViewModel.currentTenantId.value ?: 0]?.let {

            // 设置组织架构基本信息内（岗位、工号）展示字段们
            it.internallyUserBaseInfoDisplayKeys?.forEach { key ->
                if (key.toInt() == UserInfoDisplayEnum.Post.value) {
                    mDatabind.tvPosition.visibility = View.VISIBLE
                    mDatabind.tvPosition.text =
                        appViewModel.getMyUserInfo()?.postName
                }
            }
        }

        // Empty click listeners make left and llStatus clickable, so taps on them are consumed and
        // do not reach the views below.
        mDatabind.left.setOnClickListener {
        }
        mDatabind.llStatus.setOnClickListener {
        }
        drawerCompanyAdapter = DrawerCompanyAdapter()
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(this)
        mDatabind.recyclerView.adapter = drawerCompanyAdapter
        // Shows the cached enterprises above tenant 0 until observeEnterpriseList refreshes the
        // list.
        drawerCompanyAdapter.setList(CacheUtil.getEnterpriseList()
            .filter { it.tenantId > 0 })
        drawerCompanyAdapter.setOnItemClickListener { _, _, position ->
            // 切换企业
            if (drawerCompanyAdapter.data[position].tenantId == appViewModel.currentTenantId.value
            ) {
                return@setOnItemClickListener
            }

            // During a call, switching asks first. Confirming stops an active call, cancels all
            // pending messages, and switches 1000 ms later.
            if (eventViewModel.callPhoneStatus.value != null && eventViewModel.callPhoneStatus.value != CallStatusType.NOTHING.type) {
                // 企业切换时, 如果电话在运行, 弹框提示
                showCommonAlertDialog(
                    getString(R.string.switch_company),
                    getString(R.string.calling_1),
                    rightClick = {
                        if (CallManager.checkIsCalling(false)) { // 正在通话
                            GroupVoiceCallManger.getInstance().stopCall(); // 结束通话
                        }
                        MessageCenter.getInstance().cancelAllMessage()
                        Handler(Looper.getMainLooper()).postDelayed({
                            showLoading()
                            preSwitchEnterpriseInfo = drawerCompanyAdapter.data[position]
                            requestLoginRegisterViewModel.selectEnterprise(
                                drawerCompanyAdapter.data[position].tenantId,
                                false
                            )
                        }, 1000)
                    },
                    leftClick = {

                    },
                    colorId = R.color.text_color_327edc
                )
            } else {
                showLoading()
                preSwitchEnterpriseInfo = drawerCompanyAdapter.data[position]
                requestLoginRegisterViewModel.selectEnterprise(
                    drawerCompanyAdapter.data[position].tenantId,
                    false
                )
            }
        }

        // 点击我的基础信息 去H5我的页面
        mDatabind.clUserInfo.setOnClickListener {
            // The drawer closes first, then the H5 profile page opens for the current tenant.
            // Nothing opens when no tenant is set.
            mDatabind.drawerLayout.close()
            appViewModel.currentTenantId.value?.let {
                WebH5Activity.openActivity(
                    this,
                    it,
                    "myInfoEnter",
                    true
                )
            }
        }
        // 打开设置
        mDatabind.ivSetting.setOnClickListener {
            // Pads navigate inside the PadMainFragment pane; phones open SettingFragment in a
            // container activity.
            if (App.instance.isPadDevice()) { // 平板
                eventViewModel.selectFragment.postValue(FragmentBean(R.navigation.nav_setting, null))
            } else {
                startContainerActivity(SettingFragment::class.java.canonicalName)
            }
            mDatabind.drawerLayout.close()
        }
        // PC登录列表
        mDatabind.pcLogo.setOnClickListener {
            // The PC login list opens the same way from both the icon and its label.
            mDatabind.drawerLayout.close()
            if (App.instance.isPadDevice()) { // 平板
                eventViewModel.selectFragment.postValue(FragmentBean(R.navigation.nav_pc_loginlist, null))
            } else {
                startContainerActivity(PcLoginListFragment::class.java.canonicalName)
            }
        }
        mDatabind.pcText.setOnClickListener {
            mDatabind.drawerLayout.close()
            if (App.instance.isPadDevice()) { // 平板
                eventViewModel.selectFragment.postValue(FragmentBean(R.navigation.nav_pc_loginlist, null))
            } else {
                startContainerActivity(PcLoginListFragment::class.java.canonicalName)
            }
        }
        // The company's contacts
        findViewById<View>(R.id.tv_contacts).setOnClickListener {
            // The company contacts open in a container activity on phones and pads alike.
            mDatabind.drawerLayout.close()
            startContainerActivity(ContactCompanyFragment::class.java)
        }
        // The collected messages: across the screen on a pad
        findViewById<View>(R.id.tv_collect).setOnClickListener {
            mDatabind.drawerLayout.close()
            // On a pad the collected messages open full screen in PadFullScreenActivity.
            if (App.instance.isPadDevice()) {
                startActivity(Intent(this, PadFullScreenActivity::class.java).putExtra("navId", R.navigation.nav_collect))
            } else {
                startContainerActivity(CollectMsgListFragment::class.java)
            }
        }
        // Scanning a PC's QR code to log in there
        findViewById<View>(R.id.tv_scan).setOnClickListener {
            mDatabind.drawerLayout.close()
            startActivity(Intent(this, ScanQRCodeActivity::class.java))
        }
        mDatabind.ivQrCode.setOnClickListener {
            startActivity(Intent(this@MainActivity, MyQRCodeActivity::class.java))
        }

        // 点击头像查看大图
        mDatabind.ivHeader.setOnClickListener {
            // Opens the avatar at full size. The bundle marks it as this user's avatar with its
            // tenant, and the image URL is avatarUrl followed by the avatar path.
            val bundle = Bundle()
            bundle.putInt("from", UpdateAvatarType.MeAvatar.type)
            appViewModel.getMyUserInfo()?.let { myUserInfo ->
                bundle.putInt("myTenantId", myUserInfo.myTenantId)
            }

            (ZoomMediaLoader.getInstance().loader as PreviewZoomMediaLoader).setDefaultHeader(R.drawable.default_avatar)

            val wholeAvatar =
                UrlConfig.avatarUrl + appViewModel.getMyUserInfo()?.avatar
            com.previewlibrary.GPreviewBuilder.from(this@MainActivity)
                .to<PreviewPictureActivity?>(
                    PreviewPictureActivity::class.java,
                    bundle
                )
                .setSingleData(
                    PreviewPictureInfo(wholeAvatar)
                )
                .setUserFragment(
                    PreviewPictureFragment::class.java
                )
                .o(false)
                .setCurrentIndex(0)
                .k(false)
                .c(true)
                .setType(com.previewlibrary.GPreviewBuilder.IndicatorType.Dot)
                .start()
        }

        // 抽屉开关监听
        mDatabind.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Each opening fetches enterprises, profiles and PC logins again, and their observers
            // update the drawer views.
            override fun onDrawerOpened(drawerView: View) {
                eventViewModel.mainDrawerIsOpenEvent.postValue(true)
                isDrawerOpen = true
                requestLoginRegisterViewModel.getEnterprise(false) // 点击展开抽屉重新刷新企业数据
                requestLoginRegisterViewModel.getAllMe(false) // 点击展开抽屉重新刷新我的个人信息
                requestManageDeviceViewModel.getPcLoginList() // 点击展开抽屉重新获取pc
            }

            override fun onDrawerClosed(drawerView: View) {
                eventViewModel.mainDrawerIsOpenEvent.postValue(false)
                isDrawerOpen = false
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    /**
     * Paired with the removeConversationListener call in onDestroy.
     */
    private fun initIMListener() {
        V2TIMManager.getConversationManager().addConversationListener(v2TIMConversationListener)
    }

    /**
     * 当通话时间更新时，更新UI显示
     */
    private fun onCallTimeUpdated(time: String) {
        // The timer may tick off the main thread, and setValue must run on the main thread, so the
        // write goes through runOnUiThread.
        runOnUiThread {
            eventViewModel.callFloatWindowText.value = time
        }
    }

    /**
     * 打开云盘
     */
    private fun openCloudDriveIfShared(activity: MainActivity) {
        // Opens a copied link in WebCloudActivity only when it contains an internal share domain
        // and the current tenant has CloudDrive. The clipboard is cleared first, so the link opens
        // once.
        val sharedContent = ClipboardUtil.getCopiedLink()
        if (!TextUtils.isEmpty(sharedContent)) {
            val shareDomain = UrlConfig.isUrlContainsAnyDomain(
                sharedContent!!,
                UrlConfig.internalShareDomains
            ) // 是否是内部链接
            if (shareDomain != null && AppViewModel.isEnterpriseAppEnable(
                    appViewModel.currentTenantId.value ?: 0,
                    ApplicationType.CloudDrive
                )
            ) { // 如果是且公司开启了对应权限通过WebView打开对应地址
                ClipboardUtil.clear()
                WebCloudActivity.openActivity(
                    activity,
                    appViewModel.currentTenantId.value ?: 0,
                    sharedContent,
                    shareDomain
                )
            }
        }
    }

    /**
     * The due reminders (appViewModel's lists) in one dialog, each with its title and time; a batch
     * that comes while it shows joins it. Closing it empties the lists and lowers both flags.
     */
    private fun showReminderDialog() {
        val time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        val text = (appViewModel.todoReminderList.map { getString(R.string.reminder_todo, it.title, time.format(Date(it.deadline))) } +
            appViewModel.scheduleReminderList.map { getString(R.string.reminder_schedule, it.title, time.format(Date(it.startTime))) })
            .joinToString("\n")
        // An open dialog only has its text replaced.
        reminderDialog?.takeIf { it.isShowing }?.let {
            it.message(text = text)
            return
        }
        reminderDialog = MaterialDialog(this).show {
            title(R.string.reminder_title)
            message(text = text)
            positiveButton(R.string.ui_confirm)
            // Closing the dialog in any way empties both lists and sets both flags to false, so
            // the next batch opens a new dialog.
            onDismiss {
                appViewModel.todoReminderList.clear()
                appViewModel.scheduleReminderList.clear()
                eventViewModel.showTodoReminderDialog.value = false
                eventViewModel.showScheduleReminderDialog.value = false
            }
        }
    }

    /**
     * 提醒刷新
     */
    private fun refreshReminders(activity: MainActivity) {
        // Activity未销毁时才刷新
        if (!activity.isDestroyed) {
            // Runs 2000 ms after lazyLoadData, and only while the activity lives.
            activity.requestCalendarViewModel.getTodoReminder() // 获取待办提醒
            activity.requestCalendarViewModel.getScheduleReminder() // 获取日程提醒
        }
    }

    /**
     * 合并相同通话的状态列表
     */
    private fun mergeUserCallStatusBean(callStatusList: List<UserCallStatusBean>): List<UserCallStatusBean> {
        // Merges entries with the same channelName, callTime, userId and externalUserId, keyed in
        // that order. Example: two entries for channel c, time 1000 and user u, sent to receivers
        // r1 and r2, become one entry whose receiverIdList holds r1 and r2.
        val resultList = mutableMapOf<String, UserCallStatusBean>()

        callStatusList.forEach { bean ->
            // channelName、callTime、userId和externalUserId都相同时合并
            val key = "${bean.channelName}_${bean.callTime}_${bean.userId}_${bean.externalUserId}"

            if (resultList.containsKey(key)) {
                // 存在相同key，将receiverId添加到receiverIdList
                val existingBean = resultList[key]
                // The first entry for a key is kept and changed in place, so its receiverIdList
                // collects every receiver.
                existingBean?.receiverIdList?.add(bean.receiverId)
            } else {
                // 不存在，初始化receiverIdList
                bean.receiverIdList = mutableListOf(bean.receiverId)
                resultList[key] = bean
            }
        }

        return resultList.values.toMutableList()
    }

    fun openChat(conversation: Conversation) {
        // Picks the chat screen by group type: types 0, 1, 7, 8 and 11 open a chat, and any other
        // type does nothing.
        when (conversation.groupType) {
            0 -> {
                startChatActivity(
                    conversation.groupID,
                    0,
                    conversation.tenantId,
                    conversation.groupName,
                    false,
                )
            }

            1 -> {
                val groupInfoDTO = SGroupManager.getGroupInfo(
                    conversation.groupID,
                    conversation.tenantId,
                )
                // Status 3 on the membership or on the group blocks the chat with E35. A group
                // missing from the cache still opens.
                if (groupInfoDTO == null || (groupInfoDTO.memberStatus != 3 && groupInfoDTO.groupStatus != 3)) {
                    startChatActivity(
                        conversation.groupID,
                        conversation.groupType,
                        conversation.tenantId,
                        conversation.groupName,
                        false,
                    )
                } else {
                    ToastUtil.showToast(com.android.steadywork.R.string.E35)
                }

            }

            7 -> {
                val sGroupInfoBean =
                    SGroupManager.getGroupInfo(conversation.groupID, conversation.tenantId)
                // Type 7 needs the cached group, whose type, tenant, name and do-not-disturb flag
                // are used; without it nothing opens.
                if (sGroupInfoBean != null) {
                    if (sGroupInfoBean.memberStatus != 3 && sGroupInfoBean.groupStatus != 3) {
                        startChatActivity(
                            conversation.groupID,
                            sGroupInfoBean.groupType,
                            sGroupInfoBean.tenantId,
                            sGroupInfoBean.groupName,
                            sGroupInfoBean.isNoDisturb
                        )
                    } else {
                        ToastUtil.showToast(com.android.steadywork.R.string.E35)
                    }
                }
            }

            8 -> {
                val groupInfo =
                    SGroupManager.getGroupInfo(conversation.groupID, conversation.tenantId)
                if (groupInfo != null && (groupInfo.memberStatus == 3 || groupInfo.groupStatus == 3)) {
                    ToastUtil.showToast(com.android.steadywork.R.string.E35)
                    return
                }

                // Type 8 looks up the name of the group's application type. When one is found, the
                // chat opens under that name with tenant 0; otherwise it opens under the group id.
                var appType = groupInfo?.applicationType ?: 0
                val notificationApplicationType =
                    NotificationApplicationType.fromType(appType)?.name ?: ""

                if (!TextUtils.isEmpty(notificationApplicationType)) {
                    startChatActivity(
                        notificationApplicationType,
                        conversation.groupType,
                        0,
                        conversation.groupName,
                        false,
                    )
                } else {
                    startChatActivity(
                        conversation.groupID,
                        conversation.groupType,
                        conversation.tenantId,
                        conversation.groupName,
                        false,
                    )
                }

            }

            11 -> {
                // Type 11 opens with the fixed type 11 and the default value for the last
                // parameter.
                startChatActivity(
                    conversation.groupID,
                    11,
                    conversation.tenantId,
                    conversation.groupName,
                )
            }

            else -> {}

        }
    }

    /**
     * 注册网络变化广播
     */
    private fun registerNetWorkChangeReceiver() {
        // The monitor is built on the application instance and registered at once; onDestroy
        // unregisters it.
        mNetworkChangeMonitor = NetworkChangeMonitor(App.instance).apply {
            register()
        }
    }

    /**
     * 注销网络变化广播
     */
    private fun unregisterNetWorkChangeReceiver() {
        // Unregisters and drops the reference, so a second call does nothing.
        mNetworkChangeMonitor?.apply {
            unregister()
        }
        mNetworkChangeMonitor = null
    }

    /**
     * 解析通话接通的 Action
     * @param intent Intent
     * @return CallInAction 单聊通话\动作 事件信息
     */
    private fun resolveCallInAction(intent: Intent): CallInAction? {

        // Data in the intent wins. Failing that, an action is built from the manager's channel,
        // ids and the current business id, and null is returned when no channel is set.
        val actionFromPayload = CallInAction.fromAcceptIntent(intent)
        if (actionFromPayload != null) return actionFromPayload

        // Intent 中没有接通信息时，使用当前通话管理器中的频道信息
        val manager = GroupVoiceCallManger.getInstance()
        if (!TextUtils.isEmpty(manager.channel)) {

            return CallInAction(
                intent.action,
                CallManager.mBusinessID,
                manager.channel,
                manager.myImUserId,
                manager.fromImUserId
            )
        }

        return null
    }

    /**
     * 解析单聊频道 ID
     * @param telephoneMessage TelephoneMessage
     * @return String?
     */
    private fun resolveC2CCallChannelId(telephoneMessage: TelephoneMessage): String? {
        // Prefers channelName from the customContent JSON; a parse failure or an empty name falls
        // back to groupId. Example: customContent with channelName ch1 returns ch1, and empty
        // customContent returns the message's groupId.
        var channelId: String? = null
        try {
            val payload = telephoneMessage.customContent
            if (!TextUtils.isEmpty(payload)) {

                val customContent = JsonUtil.fromJson(
                    payload,
                    CustomContentBean::class.java
                )

                if (!TextUtils.isEmpty(customContent?.channelName)) {

                    channelId = customContent.channelName
                }
            }
        } catch (e: Exception) {
            channelId = null
        }

        if (TextUtils.isEmpty(channelId)) {
            channelId = telephoneMessage.groupId
        }
        return channelId
    }

    /**
     * 设置Drawer布局的宽度。
     * @param drawerWidth Drawer布局宽度
     */
    private fun setDrawerWidth(drawerWidth: Int) {
        // 获取布局参数
        val params = mDatabind.left.layoutParams as DrawerLayout.LayoutParams
        // 设置布局的宽度
        params.width = drawerWidth
        // 更新布局参数
        mDatabind.left.layoutParams = params
        // 刷新布局
        mDatabind.left.requestLayout()
        // 更新悬浮窗
        FloatUtils.updateFloat(this)
    }

    private fun setOneSignalManager() {
        PushUtil.setOneSignalManager()
    }

    /**
     * 开始轮询 OneSignal ID 更新事件
     */
    private fun startPollOneSignalId() {
        // Runs only for pushType 1 before the id is reported. The existing callback is removed
        // before posting, so repeated calls keep a single polling chain.
        if (App.pushType == 1 && !hasUploadedOneSignalId) {
            mainHandler.removeCallbacks(pollOneSignalIdRunnable)
            mainHandler.post(pollOneSignalIdRunnable)
        }
    }

    /**
     * 停止轮询 OneSignal ID 更新事件
     */
    private fun stopPollOneSignalId() {
        // Removes only pending runs, so polling can start again later.
        mainHandler.removeCallbacks(pollOneSignalIdRunnable)
    }

    private fun showDrawerUserInfo(myUserInfo: UserInfo) {
        // The name, avatar and position come from getMyUserInfo(), while the display keys and the
        // mood come from the profile passed in.
        mDatabind.tvNickName.text = appViewModel.getMyUserInfo()?.nickName

        mDatabind.ivHeader.setImageHeaderUrl(appViewModel.getMyUserInfo()?.avatar)

        mDatabind.tvPosition.visibility = View.INVISIBLE
        val contactOrgResp = appViewModel.archOrgMap[myUserInfo.tenantId]
        contactOrgResp?.apply {
            internallyUserBaseInfoDisplayKeys?.apply {
                this.forEach {
                    if (it.toInt() == UserInfoDisplayEnum.Post.value) {
                        mDatabind.tvPosition.visibility = View.VISIBLE
                        mDatabind.tvPosition.text = appViewModel.getMyUserInfo()?.postName
                    }
                }
            }
        }

        // The mood row shows only for moodStatus above 0; otherwise the row and its time are
        // hidden.
        if (myUserInfo.moodStatus > 0) {
            mDatabind.llStatus.visibility = View.VISIBLE
            mDatabind.tvMoodTime.visibility = View.VISIBLE
            mDatabind.tvStatus.text = myUserInfo.moodString
            mDatabind.ivStatus.setImageName(myUserInfo.moodImage)
            mDatabind.tvMoodTime.text = myUserInfo.moodDuringTime

        } else {
            // 心情状态时间
            mDatabind.llStatus.visibility = View.GONE
            mDatabind.tvMoodTime.visibility = View.GONE
        }
    }

    /**
     * 根据群信息更新会话
     */
    private fun updateConversationByGroupInfo(sGroupInfoBean: SGroupInfoBean) {
        // Only a conversation that already exists for the group and tenant is updated; its fields
        // are copied from the group info and the list is refreshed with false.
        val conversation = ConversationManager.getInstance()
            .getConversation(sGroupInfoBean.groupId, sGroupInfoBean.tenantId)
        if (conversation != null) {
            conversation.setTenantId(sGroupInfoBean.tenantId)
            conversation.setGroupName(sGroupInfoBean.groupName)
            conversation.setGroupFaceUrl(sGroupInfoBean.groupAvatar)
            conversation.isExternalGroup = sGroupInfoBean.isExternalGroup
            conversation.setLeadId(sGroupInfoBean.imUserId)
            conversation.setPinned(sGroupInfoBean.isTop)
            conversation.setGroupStatus(sGroupInfoBean.groupStatus)
            ConversationManager.getInstance().refreshConversationList(conversation, false)
        }
    }

    private fun updateResource(data: ConfigResponse?) {
        // Skips when finishing or when there is no response. Without the unzip folder every listed
        // resource is updated; with it, only those that CacheUtil.getResUpdate reports for their
        // name and hash. Example: three resources with the folder missing queues all three. Any
        // update clears the emoji cache first, so later emoji reads load the new files.
        if (isFinishing || data == null) {
            return
        }
        rr.ResourceTrace.logChecking()
        val zipFolder = File(AppConfig.UNZIP_PATH)
        // 初始化需要更新的资源列表
        val resUpdateList = mutableListOf<ConfigResponse.ResourcesBean>()
        // 检查解压目录是否存在，以确定是全量更新还是增量更新
        if (!zipFolder.exists()) { // 如果解压目录不存在，将所有资源添加到更新列表
            resUpdateList.addAll(data.resources)
        } else { // 如果解压目录存在，仅添加需要更新的资源
            data.resources.forEach { resourcesBean ->
                if (CacheUtil.getResUpdate(
                        resourcesBean.resourceName, resourcesBean.resourceHash
                    )
                ) {
                    resUpdateList.add(resourcesBean)
                }
            }
        }

        // 如果有任何资源需要更新
        if (resUpdateList.isNotEmpty()) {
            EmojiUtil.clearCache()
            requestConfigViewModel.updateResource(
                resUpdateList, 0
            )
        }
    }
}
