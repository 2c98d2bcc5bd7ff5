package com.android.steadywork.ui.activity

import android.content.Intent
import android.util.Log
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.getAppViewModel
import com.android.steadywork.app.getEventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.NotificationCallManager
import com.android.steadywork.app.manger.SGroupManager
import com.android.steadywork.app.util.AppUtil
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.app.util.ToastUtil
import com.android.steadywork.data.model.bean.voicecall.VoiceCallUserStatusBean
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.bean.resp.UserCallStatusBean
import com.im.imsdk.conversation.ConversationManager
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.push.PushBean
import com.im.imsdk.v1.V2TIMValueCallback
import u7.d as Logger

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    companion object {
        /**
         * 左侧菜单是否打开
         */
        private var isDrawerOpen = false

        /**
         * This state lives in the companion object, so it is shared by every MainActivity
         * instance.
         */
        fun isDrawerOpen(): Boolean {
            return isDrawerOpen
        }

        fun setDrawerOpen(isDrawer: Boolean) {
            isDrawerOpen = isDrawer
        }
    }

    /**
     * 是否正在请求状态中
     */
    private var isUserCallStatusGetting = false

    /**
     * The instance lock makes the check and set of isUserCallStatusGetting atomic. The checks run
     * in this order: idle state, unlocked screen, no system phone call.
     */
    @Synchronized
    private fun getUserCallStatus() {
        Log.e("TAG", ": getUserCallStatus" )
        //不是空闲状态
        if (getEventViewModel().callPhoneStatus.value != CallStatusType.NOTHING.type) {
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
                    if (App.isCurrentRunningForegrounded) {
                        // The busy flag is cleared 2 s later, not at once, so foreground events
                        // within that window start no new query. This is scheduled before the
                        // isDestroyed check, so the flag is reset even when the activity is gone.
                        mainHandler.postDelayed({ setUserCallStatusGetting(false) }, 2000)
                        //停止
                        if (isDestroyed) {
                            return
                        }

                        // Starts as "busy" only when there is no pending notification action and
                        // CallManager reports a live call. When the user tapped a call
                        // notification, the pending action is allowed through instead.
                        var isCalling = App.callInAction == null && CallManager.checkIsCalling(false)

                        if (userCallList.isNotEmpty()) {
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

                                    // Contacts must already be loaded. Any single call from a user
                                    // with no contact entry is hung up with reason 1.
                                    if (getAppViewModel().getContactUserInfo(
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

                                    if (isCalling) {
                                        GroupVoiceCallManger.getInstance().hangupByOthers(
                                            callBean.receiverId,
                                            callBean.channelName,
                                            callBean.channelType,
                                            2
                                        )
                                        continue
                                    }

                                    // The user accepted a different call from a notification, so
                                    // this call is rejected as busy.
                                    if (App.callInAction != null && App.callInAction!!.action == "action_accept" && (callBean.channelName != App.callInAction!!.groupId || callBean.userId != App.callInAction!!.fromId)) {
                                        GroupVoiceCallManger.getInstance().hangupByOthers(
                                            callBean.receiverId,
                                            callBean.channelName,
                                            callBean.channelType,
                                            2
                                        )
                                        continue
                                    }

                                    // Returning here ends the whole pass, so App.callInAction is
                                    // kept and the channel reset below is skipped. The channel is
                                    // left as it is and only the Agora join is retried, because
                                    // myUid 0 means the join has not completed yet.
                                    if (App.callInAction == null && CallManager.checkIsCalling(false) && callBean.channelName == GroupVoiceCallManger.getInstance().channel && GroupVoiceCallManger.getInstance().myUid == 0) {
                                        //已在该频道但尚未加入，重新加入
                                        GroupVoiceCallManger.getInstance().joinAgora()
                                        return
                                    }

                                    val contactUserInfo = getAppViewModel().getContactUserInfo(
                                        callBean.userId,
                                        callBean.myTenantId
                                    )
                                    if (contactUserInfo != null) {
                                        // The caller is added to the invited list before the call
                                        // screen opens.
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
                                    // Video channel types map to the video business id. Everything
                                    // else is treated as voice.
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
                                                    // The user pressed answer on a notification while in
                                                    // the background, so the call screen answers by
                                                    // itself.
                                                    putExtra("autoAnswer", true)
                                                }
                                            }
                                            .putExtra("myTenantId", callBean.myTenantId)
                                            .putExtra("type", CallStatusType.CALL_IN.type)
                                    )
                                    // A ringtone is played only for calls that were not already
                                    // answered from a notification. Contacts set to no-disturb use
                                    // the no-argument playMusic.
                                    if (App.callInAction == null) {
                                        getAppViewModel().getContactUserInfo(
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

                                    // Only the first valid call in the list is opened. After this,
                                    // later single calls are hung up as busy (code 2) and later
                                    // group calls are skipped.
                                    isCalling = true

                                    continue
                                }


                                //群聊流程
                                if (callBean.channelType == UserCallStatusBean.ChannelType.GROUP_VOICE.type
                                    || callBean.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type
                                ) {

                                    // Unlike single calls, a group call that arrives during
                                    // another call is only skipped. It is not hung up.
                                    if (isCalling) {
                                        continue
                                    }

                                    // The group call is opened unless the notification accepted a
                                    // call on another channel.
                                    if (App.callInAction == null || App.callInAction!!.action != "action_accept" || callBean.channelName == App.callInAction!!.groupId) {

                                        runOnUiThread {
                                            CallManager.mChannelType = callBean.channelType
                                            CallManager.mBusinessID =
                                                if (callBean.channelType == UserCallStatusBean.ChannelType.SINGLE_VIDEO.type || callBean.channelType == UserCallStatusBean.ChannelType.GROUP_VIDEO.type)
                                                    "message_videocall" else "steady_message_voicecall"
                                            // The group UI flag is set before the activity starts.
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
                                                        // Extra receiver ids are only passed when there is
                                                        // more than one. The cast needs the list to be an
                                                        // ArrayList at runtime, or it throws
                                                        // ClassCastException.
                                                        if (callBean.receiverIdList != null && callBean.receiverIdList.size > 1)
                                                            putStringArrayListExtra(
                                                                "myImUserIds",
                                                                callBean.receiverIdList as ArrayList<String>
                                                            )
                                                    }.apply {
                                                        // Auto-answer needs both the channel and the caller
                                                        // to match the accepted notification action.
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
                                            // If the group info is not found, the normal ringtone
                                            // is used.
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

                                        isCalling = true
                                    }
                                }
                            }

                        }

                        // The pending notification action is used up by every successful query,
                        // whatever the result.
                        App.callInAction = null
                        // No call was opened or kept, so any old channel state is cleared.
                        if (!isCalling) {
                            //重置所有频道信息
                            GroupVoiceCallManger.getInstance().cleanChannel()
                        }

                    }
                }

                //查询用户呼叫状态失败
                override fun onError(code: Int, desc: String) {
                    // On failure the pending action is dropped, and channel state is cleared only
                    // when a call is still reported. The same 2 s cooldown follows.
                    App.callInAction = null
                    if (CallManager.checkIsCalling(false)) {
                        GroupVoiceCallManger.getInstance().cleanChannel()
                    }

                    mainHandler.postDelayed({ setUserCallStatusGetting(false) }, 2000)
                }
            })

    }

    /**
     * This runs only when the IM socket is connected and contacts are loaded. Otherwise the
     * contact lookup would fail and real single calls would be hung up.
     */
    private fun handleBackForegrounded() {
        if (getAppViewModel().imWebSocketConnectStatus.value == true) {
            //联系人加载完成
            if (getEventViewModel().contactLoadCompletedEvent.value == true) {
                getUserCallStatus()
            }
        }
    }

    /**
     * 打开固定路线的页面
     */
    private fun handlerOpenedPush(pushBean: PushBean) {

        // Every branch clears App.openedPushBean, so a push opened from the notification is
        // handled only once.
        Logger.b(TAG, "handlerOpenedPush  $pushBean")
        // A finishing activity drops the push without acting on it.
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
                    // A cached conversation is opened directly. If there is none, the group is
                    // fetched by id and the push is passed along with the request.
                    val conversation =
                        ConversationManager.getInstance().mapConversation.values.firstOrNull {
                            it.groupID == pushBean.groupId
                        }

                    if (conversation != null) {
                        openChat(conversation)
                    } else {
                        //请求group进行展示打开聊天页面
                        getRequestGroupViewModel().getBatchGroupByPush(
                            mutableListOf(pushBean.groupId), 0, true, pushBean
                        )
                    }
                }

                App.openedPushBean = null

            }

            11 -> {
                App.openedPushBean = null
            }

            // Switches to tab index 1 and triggers a refresh of the email list.
            9 -> {
                //用户进入邮件界面并刷新
                getEventViewModel().changeMainTabBarIndex.value = 1
                getEventViewModel().refreshEmailFragmentEvent.value = true
                App.openedPushBean = null

            }

            else -> {
                App.openedPushBean = null
            }
        }
    }
}
