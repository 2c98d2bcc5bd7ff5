package com.android.steadywork.ui.activity

import android.text.TextUtils
import android.util.Log
import androidx.activity.viewModels

import c8.e_2
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.config.UrlConfig
import com.android.steadywork.app.event.AppViewModel
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.ReceivedShareManager
import com.android.steadywork.app.telecom.CallTelecomHelper
import com.android.steadywork.app.telecom.IncomingCallActivity
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.data.model.enums.ApplicationType
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.activity.h5.WebCloudActivity
import com.android.steadywork.viewmodel.request.RequestCalendarViewModel
import com.android.steadywork.viewmodel.request.RequestConfigViewModel
import com.android.steadywork.viewmodel.request.RequestContactViewModel
import com.android.steadywork.viewmodel.request.RequestGroupViewModel
import com.android.steadywork.viewmodel.request.RequestLoginRegisterViewModel
import com.android.steadywork.viewmodel.request.RequestManageDeviceViewModel
import com.android.steadywork.viewmodel.request.RequestUserViewModel
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.conversation.ConversationManager
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.socket.IMWebSocketClient
import com.im.imsdk.v1.V2TIMCallback
import com.im.imsdk.v1.V2TIMManager
import com.meeting.viewmodel.request.RequestMeetingJoinModel
import com.meeting.viewmodel.request.RequestRealTimeViewModel
import me.hgj.jetpackmvvm.ext.util.notificationManager

import u7.d

// Members used here but declared elsewhere in the class:
//   private fun checkUpdate()
//   @Synchronized private fun getUserCallStatus()
//   private fun handlerOpenedPush(bean: PushBean)
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {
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
     * Kept in the companion, so one value is shared by every instance of this activity.
     */
    companion object {
        var isDrawerOpen = false
    }

    /**
     * Acts only when the flag is false; a true value leaves the activity running.
     */
    private fun finishWhenHidden(bo: Boolean) {
        if (!bo) {
            //结束掉主界面和左侧面板fragment
            val fm = supportFragmentManager
            val leftFragment = fm.findFragmentById(R.id.fragment_left_main_pad)
            if (leftFragment != null) {
                Log.e("TAG", "移除R.id.fragment_left_main_pad里面的fragment: $leftFragment")
                // Allows the removal to commit even after state is saved, since the activity is
                // finishing anyway.
                fm.beginTransaction().remove(leftFragment)
                    .commitAllowingStateLoss()
            }
            //清除聊天界面数据
            eventViewModel!!.nowClickChatMessage.postValue(null)
            // Reset together with the cleared chat message so no group stays selected after
            // finish.
            App.nowGroupId = ""
            finish()
        }
    }

    private fun deleteConversation() {
        val list = ArrayList<Int>()

        // A null enterprise list leaves this list empty, so every conversation with a non-zero
        // tenant is then deleted.
        if (appViewModel!!.enterpriseList.value != null) {
            for (item in appViewModel!!.enterpriseList.value!!) {
                list.add(item.tenantId)
            }
        }

        // Drop local conversations of tenants the user no longer belongs to
        for (item in ConversationManager.getInstance().mapConversation.values) {
            // Conversations with tenant 0 are always kept, whatever the enterprise list holds.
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
    private fun onForegrounded(bo: Boolean) {
        if (bo) {
            // The timer service starts only once a connector domain is known.
            if (!TextUtils.isEmpty(BaseManager.connectorDomain)) {
                d.f(
                    TAG,
                    "切到前台重连Socket  " + IMWebSocketClient.isAvailable
                )
                BaseManager.getInstance().startTimerService()
            }
            //APP更新
            checkUpdate()

            requestLoginRegisterViewModel.getWaterMarkInfo()

            mainHandler.post {
                val shareFilePath = e_2.g()
                if (!TextUtils.isEmpty(shareFilePath)) {
                    val oldShareFilePath =
                        UrlConfig.isUrlContainsAnyDomain(shareFilePath!!, UrlConfig.internalShareDomains)
                    if (oldShareFilePath != null) {
                        // The file opens only when its path matches an internal share domain and
                        // the current tenant has the cloud drive app; a null tenant falls back to
                        // 0.
                        if (AppViewModel.isEnterpriseAppEnable(
                                appViewModel!!.currentTenantId.value?:0,
                                ApplicationType.CloudDrive
                            )
                        ) {
                            e_2.a()
                            WebCloudActivity.openActivity(
                                this@MainActivity,
                                appViewModel!!.currentTenantId.value?:0,
                                shareFilePath,
                                oldShareFilePath
                            )
                        }
                    }
                }
            }
        }
    }


    private fun onSessionReady(bo: Boolean) {
        if (bo) {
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
                    appViewModel?.currentTenantId?.value?:0
                )
                // Cleared after handing off so the same share is not processed again on a later
                // session-ready event.
                App.shareUri = null
            }
        }
        // Call status is fetched only when the app is foregrounded and the contact load event is
        // true; a null event counts as not loaded.
        if (bo && appViewModel?.isCurrentRunningForegrounded?.value?:false) {
            val end = eventViewModel!!.contactLoadCompletedEvent.value
            if (end != null && end) {
                getUserCallStatus()
            }
        }
    }

    private fun dismissIncomingCallUiIfNeeded(channel1: String?) {
        if (!IncomingCallActivity.isAlive()) return
        val channel2: String? = GroupVoiceCallManger.getInstance().channel
        // Return early only when both channels are known and differ; an empty incoming channel
        // dismisses whatever call is ringing.
        if (!channel1.isNullOrEmpty()
            && !TextUtils.isEmpty(channel2)
            && channel2 != channel1
        ) {
            return
        }
        // 取消通知 + 结束系统通话 UI
        notificationManager?.cancel(1231)
        CallTelecomHelper.endIncomingCall(this)
        fun hasVisibleOrOtherGroupCallActivity(): Boolean {
            val activities = App.getInstance().activityList
            return activities.any { act ->
                act is GroupVoiceCallActivity && !act.isFinishing
            }
        }
        // While a group call screen is open and not finishing, stop here: the ringtone, channel
        // and call state are left to that screen.
        if (hasVisibleOrOtherGroupCallActivity()) return

        MediaPlayerUtil.playMusic()
        if (!TextUtils.isEmpty(GroupVoiceCallManger.getInstance().channel)) {
            GroupVoiceCallManger.getInstance().cleanChannel();
        }
        // Reset the call state only after the channel is cleared, so the shared state reads as no
        // call.
        eventViewModel!!.callPhoneStatus.value = CallStatusType.NOTHING.type
    }

    //endregion
    private fun getConfig() {
        val locale = CacheUtil.getConfigCountryCode()
        if (locale.isNotEmpty()) {
            // The compare is case-sensitive, so only an exact "CN" selects the CN URL; any other
            // non-empty code uses the default one.
            if (locale == "CN") {
                requestConfigViewModel.getConfig(AppConfig.CONFIG_URL_CN)
            } else {
                requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
            }
        } else {
            // With no cached country code, one request goes out when both URLs match ignoring
            // case; otherwise each non-empty URL is fetched, so two config requests can be in
            // flight.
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
}
