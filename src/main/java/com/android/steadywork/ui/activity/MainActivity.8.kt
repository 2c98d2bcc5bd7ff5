package com.android.steadywork.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import c8.k_2 as GsonUtil
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.db.ContactUserDbController
import com.android.steadywork.app.db.ExternalFriendDbController
import com.android.steadywork.app.db.ExternalFriendDeleteDbController
import com.android.steadywork.app.db.SGroupsDbController
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.ext.startChatActivity
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.manger.SGroupManager
import com.android.steadywork.app.onesignal.CallInAction
import com.android.steadywork.app.push.PushUtil
import com.android.steadywork.app.receiver.NetworkChangeMonitor
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.EmojiUtil
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.app.util.ToastUtil
import com.android.steadywork.app.util.VoiceTelephoneTimerUtils
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.videochat.CustomContentBean
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.data.model.enums.UserInfoDisplayEnum
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.floatview.FloatUtils
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.appExt.NotificationApplicationType
import com.im.imsdk.bean.message.SystemMessageBean
import com.im.imsdk.bean.message.TelephoneMessage
import com.im.imsdk.conversation.Conversation
import com.im.imsdk.conversation.ConversationManager
import java.io.File
import kotlin.jvm.internal.Ref

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    /** oneSignal */
    private val pollOneSignalIdRunnable = object : Runnable {
        override fun run() {
            if (hasUploadedOneSignalId) return
            setOneSignalManager()
        }
    }
    private var hasUploadedOneSignalId = false

    /** 监听网络变化 */
    private var mNetworkChangeMonitor: NetworkChangeMonitor? = null


    companion object {

        var isDrawerOpen = false

        /**
         * Runs with no activity reference, reading only from caches and database controllers.
         */
        private fun preloadCachedData() {
            EmojiUtil.getFaceMap()
            EmojiUtil.getQuickEmojiMap()
            val enterpriseInfoList = appViewModel.enterpriseList.value
            // The cached enterprise list is loaded only when the live value is null or empty, so
            // an already posted list is never replaced here.
            if (enterpriseInfoList ==null || enterpriseInfoList.isEmpty()) {
                // 预加载企业列表
                val list = CacheUtil.getEnterpriseList()
                if (list.size > 1) {
                    list.sortBy { it.tenantId }
                }
                // postValue delivers on the main thread later, so observers may not see the list
                // right after this returns.
                appViewModel.enterpriseList.postValue(list)
            }

            val contactUserBeans = ContactUserDbController.get().searchAll()
            if (contactUserBeans.isNotEmpty()) {
                appViewModel.saveContactUserInfo(contactUserBeans,false)
            }

            val externalFriends = ExternalFriendDbController.get().searchAll()

            if (externalFriends.isNotEmpty()) {
                // External friends go through the same store as internal contacts, after them.
                appViewModel.saveContactUserInfo( externalFriends,false)
            }

            val sGroupInfoBeans = SGroupsDbController.get().searchAll()
            SGroupManager.savaSGroupInfo(sGroupInfoBeans, false)

            val externalFriendsDelete = ExternalFriendDeleteDbController.get().searchAll()
            externalFriendsDelete.forEach {
                // Key is imUserId and myTenantId joined by an underscore, e.g. "u42_7"; a repeated
                // pair keeps the last row.
                appViewModel.externalFriendDeleteKeyIMUserIdMap.put(
                    it.imUserId + "_" + it.myTenantId,
                    it
                )
            }
        }

        private fun playHangupRingtone(
            telephoneMessage: TelephoneMessage,
            showTenantId: Int
        ) {
            // A contact not found in the cache gets the hangup tone, the same as a contact without
            // no-disturb.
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
         * Does nothing once the activity is destroyed. The group message is sent only when groupId
         * is non-null.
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

        private fun handleIncomingCall(
            systemMessageBean: SystemMessageBean,
            longClick: Ref.BooleanRef,
            activity: MainActivity,
            showTenantId: Int
        ) {
            // An expired call clears callHandling at once and opens nothing.
            if (CallManager.isCallExpired(systemMessageBean.groupId, systemMessageBean.timeStamp)) {
                GroupVoiceCallManger.getInstance().callHandling = false
                return
            }

            if (longClick.element) {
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
                // Both branches clear callHandling 2000 ms later on the main handler, not
                // immediately, so the flag stays set for two seconds after the call screen or
                // member request starts.
                activity.mainHandler.postDelayed(
                    { GroupVoiceCallManger.getInstance().callHandling = false },
                    2000
                )
            } else {
                activity.getRequestGroupViewModel().getGroupUser(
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
        private fun handlePermissionResult(
            activity: MainActivity,
            list: List<String>,
            allGranted: Boolean
        ) {
            Log.e("TAG", "allGranted: $allGranted")
            // Both outcomes start the same OneSignal polling, so a denied permission does not stop
            // push setup.
            if (allGranted) {
                activity.startPollOneSignalId()
            } else {
                activity.startPollOneSignalId()
            }
        }
    }

    private fun openChat(conversation: Conversation) {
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
                // Unknown group info still opens the chat. A status of 3 on either the member or
                // the group shows E35 instead.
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
                // Unlike type 1, a type 7 conversation with no cached group info opens nothing.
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
                val ecchatSessionBean =
                    SGroupManager.getGroupInfo(conversation.groupID, conversation.tenantId)
                if (ecchatSessionBean != null && (ecchatSessionBean.memberStatus == 3 || ecchatSessionBean.groupStatus == 3)) {
                    ToastUtil.showToast(com.android.steadywork.R.string.E35)
                    return
                }

                // Missing session info counts as application type 0.
                var appType = ecchatSessionBean?.applicationType ?: 0
                val notificationApplicationType =
                    NotificationApplicationType.fromType(appType)?.name ?: ""

                // When the application type maps to a NotificationApplicationType, its name
                // replaces the group id and tenant 0 is passed.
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
        // Built on the application instance, so the monitor does not hold this activity.
        mNetworkChangeMonitor = NetworkChangeMonitor(App.getInstance()).apply {
            register()
        }
    }

    /**
     * 注销网络变化广播
     */
    private fun unregisterNetWorkChangeReceiver() {
        mNetworkChangeMonitor?.apply {
            unregister()
        }
        // Clearing the field makes repeated unregister calls no-ops.
        mNetworkChangeMonitor = null
    }

    /**
     * 解析通话接通的 Action
     * @param intent Intent
     * @return CallInAction 单聊通话\动作 事件信息
     */
    private fun resolveCallInAction(intent: Intent): CallInAction? {

        // Accept data carried by the intent wins over the call manager's current state.
        val actionFromPayload = CallInAction.fromAcceptIntent(intent)
        if (actionFromPayload != null) return actionFromPayload

        // Intent 中没有接通信息时，使用当前通话管理器中的频道信息
        val grv = GroupVoiceCallManger.getInstance()
        // The manager's state is used only when it has a non-empty channel; otherwise there is no
        // action.
        if (!TextUtils.isEmpty(grv.channel)) {

            return CallInAction(
                intent.action,
                CallManager.mBusinessID,
                grv.channel,
                grv.myImUserId,
                grv.fromImUserId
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
        var channelId: String? = null
        // Any exception in this block gives null, which then falls back to the group id below.
        try {
            val payload = telephoneMessage.customContent
            if (!TextUtils.isEmpty(payload)) {

                val customContent = GsonUtil.h(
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

        // Empty or missing channelName falls back to the message's groupId, which may itself be
        // null.
        if (TextUtils.isEmpty(channelId)) {
            channelId = telephoneMessage.groupId
        }
        return channelId
    }

    /**
     * 设置Drawer布局的宽度。
     * @param drawerWidth Drawer布局宽度
     */
    private fun setLayoutHeightToScreenHeight(drawerWidth: Int) {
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

    /**
     * Delegates to PushUtil; the poll runnable calls this only while the upload flag is still
     * false.
     */
    private fun setOneSignalManager() {
        PushUtil.setOneSignalManager()
    }

    /**
     * 开始轮询 OneSignal ID 更新事件
     */
    private fun startPollOneSignalId() {
        // Removing before posting keeps at most one pending run on the handler, however often this
        // is called. Nothing is posted unless pushType is 1.
        if (App.pushType == 1 && !hasUploadedOneSignalId) {
            mainHandler.removeCallbacks(pollOneSignalIdRunnable)
            mainHandler.post(pollOneSignalIdRunnable)
        }
    }

    /**
     * 停止轮询 OneSignal ID 更新事件
     */
    private fun stopPollOneSignalId() {
        mainHandler.removeCallbacks(pollOneSignalIdRunnable)
    }

    private fun showDrawerUserInfo(myUserInfo: UserInfo) {
        // Nickname and avatar come from the stored user info, not from the argument.
        mDatabind.tvNickName.text = appViewModel.getMyUserInfo()?.nickName

        mDatabind.ivHeader.setImageHeaderUrl(appViewModel.getMyUserInfo()?.avatar)

        // INVISIBLE keeps the row's space. It becomes visible only if the tenant's display keys
        // include Post.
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

        // Only a positive moodStatus shows the mood row and its time.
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
        val conversation = ConversationManager.getInstance()
            .getConversation(sGroupInfoBean.groupId, sGroupInfoBean.tenantId)
        // No conversation for this group and tenant means nothing is updated.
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
        // Skips when the activity is finishing or no config arrived.
        if (isFinishing || data == null) {
            return
        }
        rr.d.g()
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
            // The emoji cache is cleared before the download, and only when at least one resource
            // is in the list.
            EmojiUtil.clearCache()
            getRequestConfigViewModel().updateResource(
                resUpdateList, 0
            )
        }
    }

}
