package com.android.steadywork.app.manger

import android.app.Activity
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.ext.startChatActivity
import com.android.steadywork.app.util.ToastUtil
import com.google.gson.Gson
import com.im.imsdk.common.HttpClientUtils
import com.im.imsdk.conversation.ConversationManager
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.bus.ForwardEvent
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import org.greenrobot.eventbus.EventBus

/**
 * A file shared into the app from another app: kept here while the user picks the chat to send it
 * to, then sent there as a file message through the IM server ("<imUserId>/message") and the chat
 * opened.
 */
object ReceivedShareManager {
    private const val TAG = "ReceivedShareManager"

    /** ForwardEvent source of a file shared into the app. */
    const val SOURCE_SHARE_FILE = 7

    /** Forward mode of messages sent as one merged message. */
    const val FORWARD_MODE_MERGE = 1

    /** A shared file: its Uri, name, size in bytes, MIME type and the company it is shared in. */
    class ShareFileBean(
        val uri: Uri,
        val fileName: String,
        val fileSize: Long,
        val mimeType: String?,
        val tenantId: Int,
    )

    private var messageBean: ShareFileBean? = null

    /**
     * Keeps the file of uri (with the type, size and path SplashActivity read into App) and asks
     * the user for one of the chats of company tenantId to send it to; the choice comes back as a
     * ForwardEvent of source 7.
     */
    fun shareFile(activity: Activity, uri: Uri, tenantId: Int) {
        val path = App.shareUriPath
        val name = if (!path.isNullOrEmpty()) path.substringAfterLast('/') else uri.lastPathSegment ?: uri.toString()
        messageBean = ShareFileBean(uri, name, App.shareUriSize, App.shareUriType, tenantId)
        val picker = chatPicker(activity, tenantId, SOURCE_SHARE_FILE)
        if (picker == null) {
            ToastUtil.showToast(R.string.mgr_share_no_chat)
            return
        }
        picker.setTitle(activity.getString(R.string.mgr_share_to, name))
            .setNegativeButton(android.R.string.cancel) { _, _ -> clearMessageBean() }
            .show()
    }

    /**
     * The chats of company tenantId to pick one from; the one picked is told as a ForwardEvent
     * of source. Null when the company has no chat.
     */
    fun chatPicker(activity: Activity, tenantId: Int, source: Int): AlertDialog.Builder? {
        val chats = ConversationManager.getInstance().mapConversation.values
            .filter { it.tenantId == tenantId }
            .sortedBy { it.groupName ?: "" }
        if (chats.isEmpty()) return null
        return AlertDialog.Builder(activity)
            .setItems(chats.map { it.groupName ?: it.groupID }.toTypedArray()) { _, which ->
                val chat = chats[which]
                EventBus.getDefault().post(
                    ForwardEvent(source, chat.groupID, chat.tenantId, chat.groupType, chat.groupName ?: "")
                )
            }
    }

    /**
     * Sends the kept file (or file, when given) to the chat the event names and opens that chat;
     * isFinish also closes activity.
     */
    fun shareToContacts(event: ForwardEvent, activity: Activity, file: ShareFileBean?, isFinish: Boolean) {
        val bean = file ?: messageBean ?: return
        val myImUserId = appViewModel.getMyImUserIdByTenantId(event.tenantId)
        val body = HashMap<String, Any>()
        body["groupId"] = event.groupId
        body["tenantId"] = event.tenantId
        body["messageType"] = "file"
        body["msgType"] = TUIChatService.MSG_TYPE_FILE
        body["text"] = bean.fileName
        body["fileName"] = bean.fileName
        body["fileSize"] = bean.fileSize
        body["mimeType"] = bean.mimeType ?: ""
        body["uri"] = bean.uri.toString()
        send(myImUserId, event, body, R.string.mgr_share_sent, R.string.mgr_share_failed)
        if (file == null) {
            clearMessageBean()
        }
        openChat(event, activity, isFinish)
    }

    /** Sends body as a message of myImUserId to the event's chat; a toast tells sent or failed. */
    private fun send(myImUserId: String, event: ForwardEvent, body: HashMap<String, Any>, sent: Int, failed: Int) {
        HttpClientUtils.post("$myImUserId/message", body, object : HttpClientUtils.HttpCallback() {
            override fun onResponseBody(responseBody: String) {
                ToastUtil.showToast(sent)
            }

            override fun onCallFailure(error: String) {
                Log.e(TAG, "message ${body["text"]} to ${event.groupId} failed: $error")
                ToastUtil.showToast(failed)
            }
        })
    }

    /** Opens the event's chat; isFinish also closes activity. */
    private fun openChat(event: ForwardEvent, activity: Activity, isFinish: Boolean) {
        activity.startChatActivity(event.groupId, event.groupType, event.tenantId, event.groupName)
        if (isFinish) {
            activity.finish()
        }
    }

    /**
     * Forwards messages (a collected message's page asks with forwardMode 0 and no mergeTitle:
     * each message on its own; FORWARD_MODE_MERGE all in one merged message titled mergeTitle) to
     * the chat the event names, as copies sent by the user, and opens that chat; isFinish also
     * closes activity.
     */
    fun shareToContacts(
        event: ForwardEvent,
        activity: Activity,
        forwardMode: Int,
        mergeTitle: String,
        messages: MutableList<TUIMessageBean>,
        isFinish: Boolean
    ) {
        val myImUserId = appViewModel.getMyImUserIdByTenantId(event.tenantId)
        if (forwardMode == FORWARD_MODE_MERGE) {
            val body = hashMapOf<String, Any>("groupId" to event.groupId, "tenantId" to event.tenantId,
                "msgType" to TUIChatService.MSG_TYPE_MERGE, "text" to mergeTitle,
                "content" to Gson().toJson(messages.map { it.v2TIMMessage.message }))
            send(myImUserId, event, body, R.string.collect_forward_sent, R.string.collect_forward_failed)
        } else messages.forEach {
            val message = it.v2TIMMessage.message
            val body = hashMapOf<String, Any>("groupId" to event.groupId, "tenantId" to event.tenantId,
                "msgType" to message.msgType, "text" to (message.text ?: ""), "content" to (message.content ?: ""),
                "businessID" to (message.businessID ?: ""))
            send(myImUserId, event, body, R.string.collect_forward_sent, R.string.collect_forward_failed)
        }
        openChat(event, activity, isFinish)
    }

    /** Forgets the kept file. */
    fun clearMessageBean() {
        messageBean = null
    }
}
