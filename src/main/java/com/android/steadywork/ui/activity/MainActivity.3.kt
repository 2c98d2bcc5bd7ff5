package com.android.steadywork.ui.activity

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.android.steadywork.BuildConfig
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.config.UrlConfig
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.event.TelephoneCallFloatWindowTextEvent
import com.android.steadywork.app.event.TelephoneCallStatusEvent
import com.android.steadywork.app.ext.jumpLogin
import com.android.steadywork.app.ext.openBrowser
import com.android.steadywork.app.ext.showAppUpdateDialog
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupMemberManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.InAppCallFloatManager
import com.android.steadywork.app.manger.SGroupManager
import com.android.steadywork.app.util.ApkDownloadManager
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.app.util.PackageUtil
import com.android.steadywork.app.util.VoiceTelephoneTimerUtils
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import com.android.steadywork.data.model.bean.resp.LoginResp
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.fragment.login.ChooseCompanyFragment
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.bean.message.SystemMessageBean
import com.im.imsdk.conversation.Conversation
import com.im.imsdk.conversation.ConversationManager
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.push.PushBean
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.parseStateAndRequestAttachedParameters
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.state.ResultState
import u7.d
import u7.m_2
import w60.c_2

/**
 *
 * 描述　:App主页面
 */
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    /**
     * While true, the next status given to onCallStatusChanged is dropped once and the flag is
     * cleared.
     */
    private var isFirstCallPhoneStatus = false
    private var appUpdateDialog: MaterialDialog? = null

    companion object {
        var isDrawerOpen = false

        private fun observeGroupList(activity: MainActivity, resultState: ResultState<List<SGroupInfoBean>>) {
            activity.parseState(
                resultState,
                { MainActivity.saveGroupList(activity, it) },
                { MainActivity.onGroupListError(it) }
            )
        }

        /**
         * Failures leave the stored groups as they are.
         */
        private fun onGroupListError(error: AppException) {}

        /**
         * Groups are saved before any conversation is refreshed from its group info.
         */
        private fun saveGroupList(activity: MainActivity, data: List<SGroupInfoBean>) {
            SGroupManager.savaSGroupInfo(data, true)
            for (item in data) {
                activity.updateConversationByGroupInfo(item)
            }
        }

        /**
         * A call status request needs a connect event, a foreground app, and a stored status of
         * true. A null stored status returns before any of these checks.
         */
        private fun onWebSocketStatus(activity: MainActivity, isConnect: Boolean) {
            val connected = appViewModel.imWebSocketConnectStatus.value ?: return
            if (isConnect.not()) return
            if (appViewModel.isCurrentRunningForegrounded.value != true) return
            if (!connected) return
            activity.getUserCallStatus()
        }

        /**
         * BUSY, TIME_OUT, REJECT_OTHER and ERROR do their own sound or handling, then post
         * NOTHING. Teardown is left to the NOTHING branch instead of being repeated in each of
         * them.
         */
        private fun onCallStatusChanged(activity: MainActivity, status: Int) {
            if (activity.isFirstCallPhoneStatus) {
                activity.isFirstCallPhoneStatus = false
                return
            }
            when (status) {
                CallStatusType.CALLING.type -> {
                    MediaPlayerUtil.playMusic()
                    VoiceTelephoneTimerUtils.startTimer()
                    c_2.f().q(TelephoneCallStatusEvent(status, 1))
                }

                CallStatusType.NOTHING.type -> {
                    InAppCallFloatManager.destroy()
                    MediaPlayerUtil.playMusic()
                    VoiceTelephoneTimerUtils.stopTimer()
                    GroupVoiceCallManger.getInstance().destroy()
                    eventViewModel.callRemoteUser.postValue(null)
                    eventViewModel.callRemoteUserId.postValue("")
                    eventViewModel.callIsMinimized.postValue(false)
                    eventViewModel.callChannel.postValue("")
                    // Assigning value updates the text right away, while the postValue resets
                    // above are delivered later on the main thread.
                    eventViewModel.callFloatWindowText.value = activity.getString(R.string.waiting)
                    c_2.f().q(TelephoneCallStatusEvent(status, 2))
                    // The timer service and socket close only when the call ends with the app in
                    // the background. In the foreground they stay up.
                    if (!App.isCurrentRunningForegrounded()) {
                        BaseManager.getInstance().stopTimerService(2)
                        BaseManager.getInstance().closeWebSocket()
                    }
                }

                CallStatusType.BUSY.type -> {
                    MediaPlayerUtil.playMusic()
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                }

                CallStatusType.TIME_OUT.type -> {
                    MediaPlayerUtil.playMusic()
                    GroupVoiceCallManger.getInstance().handlerVoice(5, GroupVoiceCallManger.getInstance().myImUserId)
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                }

                CallStatusType.REJECT_OTHER.type -> eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)

                CallStatusType.ERROR.type -> {
                    MediaPlayerUtil.playMusic()
                    eventViewModel.callPhoneStatus.postValue(CallStatusType.NOTHING.type)
                }
            }
        }

        private fun onCallFloatTextChanged(text: String) {
            // Text changes are forwarded only while the float window is not minimized.
            if (InAppCallFloatManager.isMinimized().not()) {
                c_2.f().q(TelephoneCallFloatWindowTextEvent(text))
            }
        }

        private fun observeSystemMessage(activity: MainActivity, resultState: ResultState<List<SGroupUserInfoBean>>) {
            activity.parseStateAndRequestAttachedParameters(
                resultState,
                { data, attach -> MainActivity.onSystemMessage(activity, data, attach) }
            )
        }

        private fun onSystemMessage(activity: MainActivity, data: List<SGroupUserInfoBean>, attach: Any?) {
            // Results without a SystemMessageBean attachment are ignored.
            if (attach !is SystemMessageBean) return
            // Members are stored only when the list is non-empty, using the first entry's groupId
            // for the whole batch.
            if (data.isNotEmpty()) {
                GroupMemberManager.insertOrReplaceInTx(data[0].groupId, false, data, attach.myTenantId)
            }
            // The expiry check comes after the member save, so an expired call still refreshes
            // members but plays no ringtone and opens no call screen.
            if (CallManager.isCallExpired(data[0].groupId, attach.timeStamp.toLong())) return
            MediaPlayerUtil.playMusic(
                MediaPlayerUtil.isAllowNotification(),
                true,
                R.raw.ringtone_call_calling,
                MediaPlayerUtil.isAllowNotification(),
                true
            )
            activity.startActivity(Intent(activity, GroupVoiceCallActivity::class.java).apply {
                putExtra("groupId", attach.groupId)
                putExtra("myTenantId", attach.myTenantId)
                putExtra("fromImUserId", attach.fromId)
                putExtra("fromNickName", attach.extendValue.operatorNickName)
                putExtra("type", CallStatusType.CALL_IN.type)
            })
        }

        private fun observeConfig(activity: MainActivity, resultState: ResultState<ConfigResponse>) {
            activity.parseState(
                resultState,
                { MainActivity.onConfigResponse(activity, it) },
                { MainActivity.onConfigError(activity, it) }
            )
        }

        private fun onConfigResponse(activity: MainActivity, response: ConfigResponse) {
            // The config is saved even in the background. The checks below use == false, so a null
            // foreground state still goes on.
            AppConfig.saveConfigResponse("1.0.12", response)
            if (appViewModel.isCurrentRunningForegrounded.value == false) return
            UrlConfig.approveLocal = response.customConfig?.isApproveLocal ?: false
            // Maintenance wins over everything else: this activity is replaced and the update
            // check never runs.
            if (response.maintenance?.isMaintenance == true) {
                activity.startActivity(Intent(activity, MaintainActivity::class.java).apply {
                    putExtra("data", response.maintenance)
                })
                activity.finish()
                return
            }
            val newAppVersion = response.newAppVersion
            // isUpdate 2 always prompts. isUpdate 1 prompts only when the ignored version differs.
            // For example, with "2.0.0" ignored and offered, isUpdate 1 shows nothing and isUpdate
            // 2 shows the dialog.
            if (newAppVersion.isNullOrEmpty().not() && (response.isUpdate == 2 || (response.isUpdate == 1 && CacheUtil.getIgnoreNewAppVersion() != response.newAppVersion))) {
                m_2.a { MainActivity.pingAppMarket() }
                activity.appUpdateDialog = showAppUpdateDialog(
                    activity,
                    "",
                    response.updateContent,
                    response.isUpdate,
                    { MainActivity.downloadNewApp(activity, response) },
                    { MainActivity.ignoreNewAppVersion(response) }
                )
                // While the update dialog is shown, resource updates and foreground handling are
                // skipped.
                return
            }
            activity.updateResource(response)
            activity.handleBackForegrounded()
        }

        private fun pingAppMarket() {
            PackageUtil.pingAppMarket()
        }

        private fun downloadNewApp(activity: MainActivity, response: ConfigResponse) {
            // The first matching branch wins.
            when {
                BuildConfig.isMY || BuildConfig.isCN -> ApkDownloadManager.downloadApk(activity, response.appWebDownloadUrl, ApkDownloadCallback(activity))
                BuildConfig.isCN -> activity.openBrowser(response.appWebDownloadUrl)
                PackageUtil.isInstalledGooglePlay(activity) -> activity.openBrowser(response.appDownloadUrl)
                else -> activity.openBrowser(response.appWebDownloadUrl)
            }
        }

        /**
         * Only the exact ignored version string is suppressed, so any different version prompts
         * again.
         */
        private fun ignoreNewAppVersion(response: ConfigResponse) {
            CacheUtil.setIgnoreNewAppVersion(response.newAppVersion)
        }

        /**
         * When fetching the config fails, foreground handling still runs, so startup goes on
         * without a fresh config.
         */
        private fun onConfigError(activity: MainActivity, error: AppException) {
            if (appViewModel.isCurrentRunningForegrounded.value == false) return
            activity.handleBackForegrounded()
        }

        /**
         * The activity is recreated only after a successful switch. A failed switch keeps the
         * current screen.
         */
        private fun onEnterpriseSwitched(activity: MainActivity, isSwitchSuccess: Boolean) {
            if (isSwitchSuccess) {
                d.b(activity.TAG, "切换企业之后重启MainActivity")
                activity.recreate()
            }
        }

        private fun observePush(activity: MainActivity, resultState: ResultState<List<SGroupInfoBean>>) {
            activity.parseStateAndRequestAttachedParameters(
                resultState,
                { data, attach -> MainActivity.onPushGroups(activity, data, attach) },
                { _, attach -> MainActivity.onPushError(attach) }
            )
        }

        private fun onPushGroups(activity: MainActivity, data: List<SGroupInfoBean>, attach: Any?) {
            val push = attach as PushBean
            // Only pushType 1 is handled, and other push types do nothing.
            when (push.pushType) {
                1 -> {
                    // Groups are saved before the first group's conversation is created and
                    // opened. After that, every group's conversation is refreshed.
                    SGroupManager.savaSGroupInfo(data, true)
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

        private fun openConversation(activity: MainActivity, conversation: Conversation?) {
            activity.openChat(conversation!!)
        }

        private fun onPushError(attach: Any?) {
            attach as PushBean
        }

        private fun observeScheduleReminders(activity: MainActivity, resultState: ResultState<List<Any?>>) {
            activity.parseState(
                resultState,
                { MainActivity.onScheduleReminders(it) },
                { MainActivity.onScheduleReminderError(it) }
            )
        }

        private fun onScheduleReminders(data: List<Any?>) {
            if (data.isNotEmpty()) {
                // Reminders are appended, not replaced. The dialog is flagged only when this batch
                // has entries.
                appViewModel.scheduleReminderList.addAll(data)
                eventViewModel.showScheduleReminderDialog.value = true
            }
        }

        private fun onScheduleReminderError(error: AppException) {}

        private fun observeTodoReminders(activity: MainActivity, resultState: ResultState<List<Any?>>) {
            activity.parseState(
                resultState,
                { MainActivity.onTodoReminders(it) },
                { MainActivity.onTodoReminderError(it) }
            )
        }

        private fun onTodoReminders(data: List<Any?>) {
            if (data.isNotEmpty()) {
                // Same rule as schedule reminders: append, and flag the dialog only for a
                // non-empty batch.
                appViewModel.todoReminderList.addAll(data)
                eventViewModel.showTodoReminderDialog.value = true
            }
        }

        private fun onTodoReminderError(error: AppException) {}

        private fun observeLogin(activity: MainActivity, resultState: ResultState<LoginResp>) {
            // Results that arrive after the activity is destroyed are dropped.
            if (activity.isDestroyed) return
            activity.parseState(
                resultState,
                { MainActivity.onLogin(activity, it) },
                { MainActivity.onLoginError(activity, it) }
            )
        }

        /**
         * A non-empty token is cached and published. A tenantId of 0 replaces this activity with
         * company selection. Any other tenant is recorded and the user data is reloaded. An empty
         * token sends the user to login.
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

        private fun observeEnterprises(activity: MainActivity, resultState: ResultState<ArrayList<EnterpriseInfo>>) {
            if (activity.isDestroyed) return
            activity.parseState(
                resultState,
                { MainActivity.onEnterprises(it) },
                { MainActivity.onEnterprisesError(activity, it) }
            )
        }

        /**
         * Lists of size 0 or 1 are left unsorted.
         */
        private fun onEnterprises(data: ArrayList<EnterpriseInfo>) {
            if (data.size > 1) {
                data.sortWith(EnterpriseSortComparator())
            }
            appViewModel.enterpriseList.value = data
            CacheUtil.setEnterpriseList(data)
            // The cached current enterprise is replaced by the fresh entry with the same tenantId.
            // If none matches, the cached one stays as it was.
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
    }
}
