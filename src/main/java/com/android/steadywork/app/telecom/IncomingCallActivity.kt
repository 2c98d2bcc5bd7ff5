/*
 * Shows an incoming group voice call over the lock screen, plays a ringtone and lets the user
 * accept or decline it. Intent extras fill four cached identifiers in onCreate and again in
 * onNewIntent. The same group id is published to the companion's volatile fields and to
 * CallTelecomHelper, so other code can ask whether a call for that channel is already on screen.
 * Accepting asks to dismiss the keyguard and hands the identifiers to MainActivity or
 * SplashActivity; declining records a reject and sends a decline message or a fallback broadcast.
 * Both paths end the Telecom call and finish, and onDestroy clears the shared channel state.
 */
package com.android.steadywork.app.telecom

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.NotificationCallManager
import com.android.steadywork.app.onesignal.CallBroadcastReceiver
import com.android.steadywork.app.onesignal.CallInAction
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.ui.activity.GroupVoiceCallActivity
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.activity.SplashActivity
import com.blankj.utilcode.util.LanguageUtils

/**
 * 来电界面 Activity。
 *
 * 用户操作:
 * - 接听 → CallTelecomHelper.acceptIncomingCall
 *           + 跳转 MainActivity / SplashActivity，通过 CallInAction.fillAcceptIntent 带上接听参数
 * - 拒绝 → 发送业务拒绝消息，字段不全时 sendBroadcast 给 CallBroadcastReceiver 兜底
 */
class IncomingCallActivity : AppCompatActivity() {

    companion object {
        /**
         * Broadcast action that closes this screen; the receiver for it is registered as not
         * exported and lives only between onCreate and onDestroy.
         */
        const val ACTION_FINISH = "com.android.steadywork.action.FINISH_INCOMING_CALL"

        /**
         * Extra keys read in both onCreate and onNewIntent; any missing extra becomes an empty
         * string.
         */
        const val EXTRA_SHOW_NAME = "extra_show_name"
        const val EXTRA_CONTENT = "extra_content"
        const val EXTRA_BUSINESS_ID = "extra_business_id"
        const val EXTRA_GROUP_ID = "extra_group_id"
        const val EXTRA_MY_IM_USER_ID = "extra_my_im_user_id"
        const val EXTRA_FROM_IM_USER_ID = "extra_from_im_user_id"

        /**
         * 标记 Activity 是否存活。
         */
        @Volatile
        var isAlive: Boolean = false
            private set

        /**
         * 记录当前正在展示来电 Activity 的 channel id。
         * 配合 [isAlive] 供 [isShowingChannel] 判断。
         */
        @Volatile
        var showingChannelId: String = ""
            private set

        /**
         * 判断某个 channelId 当前是否已有正在展示的来电 Activity 实例。
         *
         * @param channelId 要查询的群 id；空字符串或 null 直接返回 false
         * @return `true` 表示已有进程内实例正在展示该来电
         */
        @JvmStatic
        fun isShowingChannel(channelId: String?): Boolean {
            // Requiring isAlive keeps a stale id from matching: after onCreate with group "g1",
            // isShowingChannel("g1") is true, and once onDestroy sets isAlive to false it returns
            // false.
            if (!isAlive || channelId.isNullOrEmpty()) return false
            return showingChannelId == channelId
        }
    }

    /** 缓存当前来电的 4 个原始字段，供 accept/declined 接口透传 */
    private var groupId: String = ""
    private var myImUserId: String = ""
    private var fromImUserId: String = ""
    /**
     * businessId is used only on accept, where it goes into fillAcceptIntent; the decline path
     * does not read it.
     */
    private var businessId: String = ""

    /**
     * Any intent whose action is not ACTION_FINISH is ignored, so only that action closes the
     * screen.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ACTION_FINISH) {
                finish()
            }
        }
    }

    public override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped by LanguageUtils before any resources are resolved, so the
        // layout text follows the app's language setting.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isAlive is set first, but showingChannelId is filled only a few lines later, so until
        // then isShowingChannel still sees the previous or empty id.
        isAlive = true

        setupLockScreenFlags()
        setContentView(R.layout.activity_incoming_call)

        ContextCompat.registerReceiver(
            this, finishReceiver,
            IntentFilter(ACTION_FINISH),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Missing extras become empty strings; with no group id, showingChannelId stays empty and
        // isShowingChannel never matches it.
        val showName = intent.getStringExtra(EXTRA_SHOW_NAME) ?: ""
        val content = intent.getStringExtra(EXTRA_CONTENT) ?: ""
        groupId = intent.getStringExtra(EXTRA_GROUP_ID) ?: ""
        showingChannelId = groupId
        // 通知 CallTelecomHelper 当前正在为这个 channel 展示来电 UI
        CallTelecomHelper.setShowingIncomingChannel(groupId)
        myImUserId = intent.getStringExtra(EXTRA_MY_IM_USER_ID) ?: ""
        fromImUserId = intent.getStringExtra(EXTRA_FROM_IM_USER_ID) ?: ""
        businessId = intent.getStringExtra(EXTRA_BUSINESS_ID) ?: ""

        findViewById<TextView>(R.id.tv_caller_name).text = showName
        findViewById<TextView>(R.id.tv_call_content).text = content

        // Each button leads to a path that stops the ringtone, ends the Telecom call and finishes
        // the activity.
        findViewById<ImageView>(R.id.btn_accept).setOnClickListener { acceptCall() }
        findViewById<ImageView>(R.id.btn_decline).setOnClickListener { declineCall() }

        // The ringtone starts once the views are bound; onNewIntent starts it again for a
        // replacing call.
        startRingtone()
    }

    public override fun onDestroy() {
        // The shared state is cleared before the ringtone check, so isShowingChannel reports false
        // from here on.
        isAlive = false
        showingChannelId = ""
        // 清掉 CallTelecomHelper 中记录的来电 channel
        CallTelecomHelper.clearShowingIncomingChannel()
        // 停铃声；若已有未结束的 GroupVoiceCallActivity，则跳过 stop。
        val hasVoiceCall = App.Companion.instance.getActivityList().any {
            it is GroupVoiceCallActivity && !it.isFinishing
        }
        // One GroupVoiceCallActivity in App's activity list that is not finishing is enough to
        // skip stopRingtone.
        if (!hasVoiceCall) {
            stopRingtone()
        }
        // Unregistering a receiver that is not registered throws; every exception is ignored so
        // super.onDestroy still runs.
        try { unregisterReceiver(finishReceiver) } catch (_: Exception) {}
        super.onDestroy()
    }

    /**
     * 收到新的来电 intent 时刷新字段与界面，并同步更新 channel 状态。
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest call's extras rather than the
        // first.
        setIntent(intent)

        val showName = intent.getStringExtra(EXTRA_SHOW_NAME) ?: ""
        val content = intent.getStringExtra(EXTRA_CONTENT) ?: ""
        // All four cached fields are overwritten, so a second call replaces the first, and accept
        // or decline afterwards acts only on the newest one.
        groupId = intent.getStringExtra(EXTRA_GROUP_ID) ?: ""
        showingChannelId = groupId
        CallTelecomHelper.setShowingIncomingChannel(groupId)
        myImUserId = intent.getStringExtra(EXTRA_MY_IM_USER_ID) ?: ""
        fromImUserId = intent.getStringExtra(EXTRA_FROM_IM_USER_ID) ?: ""
        businessId = intent.getStringExtra(EXTRA_BUSINESS_ID) ?: ""

        findViewById<TextView>(R.id.tv_caller_name).text = showName
        findViewById<TextView>(R.id.tv_call_content).text = content

        startRingtone()
    }

    // ==================== 接听 ====================

    /**
     * 用户点击接听按钮。处理链路：
     * 1. 停 ringtone，请求解除 keyguard
     * 2. 通过 CallTelecomHelper 接听来电
     * 3. 取消 1231 通知，按登录状态启动 MainActivity 或 SplashActivity，
     *    并通过 CallInAction.fillAcceptIntent 带上接听参数
     * 4. 结束 Telecom 来电并关闭 IncomingCallActivity
     */
    private fun acceptCall() {
        stopRingtone()
        dismissKeyguardForAccept()
        CallTelecomHelper.acceptIncomingCall()

        // 取消 1231 来电通知
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NotificationCallManager.CALL_NOTIFICATION_ID)

        // 启 MainActivity（已登录）或 SplashActivity（未登录）
        val launchIntent: Intent = if (appViewModel.loginStatus.value == true) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, SplashActivity::class.java)
        }
        CallInAction.fillAcceptIntent(launchIntent, businessId, groupId, myImUserId, fromImUserId)
        // NEW_TASK is needed to start from this screen into a new task, and CLEAR_TOP removes
        // activities above an existing MainActivity so the accept extras reach it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(launchIntent)

        // 释放 Telecom 通话资源
        CallTelecomHelper.endIncomingCall(this)
        finish()
    }

    // ==================== 拒绝 ====================

    private fun declineCall() {
        stopRingtone()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NotificationCallManager.CALL_NOTIFICATION_ID)

        // channelId 为空时从 GroupVoiceCallManger 取
        var channelId = groupId
        if (channelId.isEmpty()) {
            channelId = GroupVoiceCallManger.getInstance().channel ?: ""
        }

        // 记录本次拒绝操作及服务器时间
        CallManager.mChannelTimeStampMap[channelId] = CallManager.CallOperationRecord(
            CallManager.CallOperationAction.REJECT.getType(),
            App.Companion.serverTime
        )
        eventViewModel.callPhoneStatus.value =
            CallStatusType.NOTHING.type

        // 优先用透传字段发业务拒绝接口，为空时从 GroupVoiceCallManger 取
        var msgMyImUserId = myImUserId
        if (msgMyImUserId.isEmpty()) {
            msgMyImUserId = GroupVoiceCallManger.getInstance().myImUserId ?: ""
        }
        var msgFromImUserId = fromImUserId
        if (msgFromImUserId.isEmpty()) {
            msgFromImUserId = GroupVoiceCallManger.getInstance().fromImUserId ?: ""
        }

        try {
            // Example: channel "g1", my id "u1", from id "" with a null manager from id leaves
            // msgFromImUserId empty, so the fallback broadcast path runs.
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(msgMyImUserId)
                || TextUtils.isEmpty(msgFromImUserId)) {
                // 透传字段不全，兜底走 CallBroadcastReceiver 的拒绝广播
                val switchIntent = Intent(this, CallBroadcastReceiver::class.java)
                switchIntent.action = CallBroadcastReceiver.ACTION_DECLINE
                sendBroadcast(switchIntent)
                // cleanChannel runs only when some channel id was found; with none, the broadcast
                // is the only decline step.
                if (!TextUtils.isEmpty(channelId)) {
                    GroupVoiceCallManger.getInstance().cleanChannel()
                }
            } else {
                // The manager is filled only where its own values are empty, so an existing
                // channel or caller id is never overwritten before sendCallDeclineMessage.
                if (TextUtils.isEmpty(GroupVoiceCallManger.getInstance().channel)) {
                    GroupVoiceCallManger.getInstance().setChannel(channelId, msgMyImUserId)
                }
                if (TextUtils.isEmpty(GroupVoiceCallManger.getInstance().fromImUserId)) {
                    GroupVoiceCallManger.getInstance().setFromImUserId(msgFromImUserId)
                }
                GroupVoiceCallManger.getInstance().sendCallDeclineMessage(
                    channelId, msgMyImUserId, msgFromImUserId
                )
            }
        } catch (_: Exception) {
            // 发送链路异常时清理 channel
            GroupVoiceCallManger.getInstance().cleanChannel()
        }

        // 释放 Telecom 通话资源 + finish
        CallTelecomHelper.endIncomingCall(this)
        finish()
    }

    // ==================== 解锁 ====================

    private fun dismissKeyguardForAccept() {
        // On O_MR1 and newer the keyguard dismissal is requested with no callback, so its result
        // is not observed; older versions use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            km.requestDismissKeyguard(this, null)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }

    // ==================== 常亮 + 锁屏 ====================

    private fun setupLockScreenFlags() {
        // On O_MR1 and newer the activity methods replace the window flags; FLAG_KEEP_SCREEN_ON is
        // added on every version and keeps the screen on while this window is visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // ==================== 铃声 ====================

    private fun startRingtone() {
        // Called from onCreate and each onNewIntent with the same arguments, so every call gets
        // the same ringtone resource.
        MediaPlayerUtil.playMusic(
            MediaPlayerUtil.isAllowNotification(), true,
            R.raw.ringtone_call_calling,
            MediaPlayerUtil.isAllowNotification(), true
        )
    }

    private fun stopRingtone() {
        // The only stop path; accept and decline always call it, and onDestroy calls it only when
        // no unfinished voice call screen exists.
        MediaPlayerUtil.stopMusic()
    }
}
