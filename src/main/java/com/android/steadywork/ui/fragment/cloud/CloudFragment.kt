package com.android.steadywork.ui.fragment.cloud

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.db.EmailDbController
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.service.EmailParseHelper
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.data.model.bean.email.EmailBean
import com.android.steadywork.data.model.bean.email.EmailConfig
import com.android.steadywork.data.model.bean.email.EmailFolderBean
import com.android.steadywork.data.model.bean.email.MessageBean
import com.android.steadywork.databinding.FragmentCloudBinding
import com.android.steadywork.viewmodel.state.CloudViewModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import u7.LogUtil

/**
 * The mail tab's page: a web view whose page calls the app by the methods below, each with the
 * name of its JS callback, and gets each answer through callJs as a BaseResponse: signing in to a
 * mailbox (answered with its special folders), a folder's mails, one mail's detail. Once signed
 * in, the lists the page last asked for are answered again on each refresh: every
 * REFRESH_INTERVAL and on refreshEmailFragmentEvent.
 */
class CloudFragment : BaseFragment<CloudViewModel, FragmentCloudBinding>() {
    val TAG = "CloudFragment"

    private val gson = Gson()

    /** The latch of the last folder sync, counted down when the sync has ended. */
    private val folderSyncLatch = Ref.ObjectRef<CountDownLatch>()

    /** The page's last list requests (callback name, params): of all mails, of unread mails. */
    private var latestListRequest: Pair<String, String?>? = null
    private var unreadListRequest: Pair<String, String?>? = null
    private var refreshJob: Job? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.webView.settings.javaScriptEnabled = true
        mDatabind.webView.webViewClient = WebViewClient()
        mDatabind.webView.addJavascriptInterface(this, "android")
        mDatabind.webView.loadUrl(Uri.parse(CacheUtil.getBaseUrl()).buildUpon().path("mail").build().toString())
    }

    override fun createObserver() {
        eventViewModel.refreshEmailFragmentEvent.observe(viewLifecycleOwner, CloudFragmentObserver {
            lifecycleScope.launch(Dispatchers.IO) { refreshEmailLists() }
        })
    }

    /** Signs in: {address, password, config (EmailConfig), trustAllCertificates}; answers the special folders. */
    @JavascriptInterface
    fun mailLogin(argsJson: String, callbackName: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val args = JsonParser.parseString(argsJson).asJsonObject
                val config = gson.fromJson(args["config"], EmailConfig::class.java)
                val trustAll = args["trustAllCertificates"]?.asBoolean == true
                if (!mViewModel.emailService.login(args["address"].asString, args["password"].asString, config, trustAll)) {
                    callJs(callbackName, BaseResponse.onFailed(-1, "邮箱登录失败"))
                    return@launch
                }
                callJs(callbackName, BaseResponse.onSuccess(syncEmailFolder()))
                startRefreshTimer()
            } catch (e: Exception) {
                LogUtil.e(TAG, "邮箱登录失败: ${e.message}", e)
                callJs(callbackName, BaseResponse.onFailed(-1, "邮箱登录失败: ${e.message}"))
            }
        }
    }

    /** A folder's mails: {boxId, beginIndex, endIndex, unread}. */
    @JavascriptInterface
    fun mailMessageList(params: String?, callbackName: String) {
        lifecycleScope.launch(Dispatchers.IO) { launchMailMessageList(callbackName, params) }
    }

    /** One mail with its body and inline images: {accountId, boxId, uid}. */
    @JavascriptInterface
    fun mailMessageDetail(argsJson: String, callbackName: String) {
        lifecycleScope.launch(Dispatchers.IO) { loadMailMessageDetail(argsJson, callbackName) }
    }

    /** Fetches the account's folders and keeps the special ones, waiting for the fetch to end. */
    private fun syncEmailFolder(): List<EmailFolderBean> {
        val emailFolderList = ArrayList<EmailFolderBean>()
        folderSyncLatch.element = CountDownLatch(1)
        val operation = mViewModel.emailService.session.fetchAllFoldersOperation()
        operation.start(SyncEmailFolderCallback(operation, folderSyncLatch, this, emailFolderList))
        folderSyncLatch.element.await()
        return emailFolderList
    }

    /** Whether the page has signed in and the account's folders have been fetched. */
    internal fun syncCompleted() = mViewModel.emailService.isConnected() && folderSyncLatch.element?.count == 0L

    /** A detail asked for before the account's sync has ended: the page is to ask again later. */
    internal fun fallbackMailDetail(callbackName: String) {
        callJs(callbackName, BaseResponse.onFailed(-1, "邮件同步未完成"))
    }

    /** The mail is not on the device with its body: fetches it from the server, keeps it and answers it. */
    internal suspend fun finishMailDetail(callbackName: String, argsJson: String) {
        try {
            val args = JsonParser.parseString(argsJson).asJsonObject
            val accountId = args["accountId"].asString.toLong()
            val folder = args["boxId"].asString
            val uid = args["uid"].asString.toLong()
            val email = EmailDbController.get().getEmailByIdAndUid(accountId, folder, uid)
                ?: EmailBean().also { it.accountId = accountId; it.folder = folder; it.uid = uid }
            val service = mViewModel.emailService
            service.saveEmailToLocal(service.getMessageContent(email))
            loadMailMessageDetail(argsJson, callbackName)
        } catch (e: Exception) {
            LogUtil.e(TAG, "获取邮件失败: ${e.message}", e)
            callJs(callbackName, BaseResponse.onFailed(-1, "获取邮件失败: ${e.message}"))
        }
    }

    /**
     * A folder's mails, {boxId, beginIndex, endIndex, unread}: from the newest, all of them or the
     * unread ones; kept on the device for the detail.
     */
    internal suspend fun getMailMessageList(callbackName: String, params: String?) {
        try {
            val args = JsonParser.parseString(params).asJsonObject
            val folder = args["boxId"].asString
            val beginIndex = args["beginIndex"].asLong
            val endIndex = args["endIndex"].asLong
            val service = mViewModel.emailService
            val emails = if (args["unread"]?.asBoolean == true) {
                unreadListRequest = callbackName to params
                service.getUnreadEmails(folder, beginIndex, endIndex)
            } else {
                latestListRequest = callbackName to params
                service.getLatestEmails(folder, beginIndex, endIndex).filterNotNull()
            }
            emails.forEach { service.saveEmailToLocal(it) }
            callJs(callbackName, BaseResponse.onSuccess(MessageBean(emails.map { MessageBean.Message.toMessage(it, folder) })))
        } catch (e: Exception) {
            LogUtil.e(TAG, "获取邮件列表失败: ${e.message}", e)
            callJs(callbackName, BaseResponse.onFailed(-1, "获取邮件列表失败: ${e.message}"))
        }
    }

    /** Answers the page's last list of all mails again, as the server has it now. */
    internal suspend fun refreshEmailList() {
        latestListRequest?.let { (callbackName, params) -> getMailMessageList(callbackName, params) }
    }

    /** Answers the page's last list of unread mails again. */
    internal suspend fun refreshUnreadEmailList() {
        unreadListRequest?.let { (callbackName, params) -> getMailMessageList(callbackName, params) }
    }

    private fun startRefreshTimer() {
        refreshJob?.cancel()
        refreshJob = lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                delay(REFRESH_INTERVAL)
                refreshEmailLists()
            }
        }
    }

    /** Hands the answer to the page's callback. */
    fun callJs(callbackName: String, response: BaseResponse<*>) {
        val script = "$callbackName(${gson.toJson(response)})"
        mDatabind.webView.post { mDatabind.webView.evaluateJavascript(script, null) }
    }

    /** An answer to the page: code 0 with its data, or a failure's code and message. */
    class BaseResponse<T>(val code: Int, val msg: String, val data: T?) {
        companion object {
            fun <T> onSuccess(data: T) = BaseResponse(0, "success", data)

            fun onFailed(code: Int, msg: String) = BaseResponse<Any>(code, msg, null)
        }
    }

    companion object {
        const val REFRESH_INTERVAL = 60_000L
    }
}

/*
 * Answers a JS request for one stored email by reading accountId, boxId and uid from the JSON
 * arguments and loading the matching local record. If the HTML body or inline-image map is empty,
 * it fills them from saved files before replying through callJs. When no usable HTML exists,
 * syncCompleted() decides whether fallbackMailDetail or finishMailDetail handles the request. Any
 * exception becomes an onFailed(-1, ...) reply on the same callback.
 */
/**
 * 获取单封邮件内容
 * @param argsJson String
 * @param callbackName String
 */
private suspend fun CloudFragment.loadMailMessageDetail(
    argsJson: String,
    callbackName: String
) {
    // Parse, database and file errors below all end in the single catch, so the caller receives a
    // failure reply instead of an exception.
    try {
        val jsonObj = JsonParser.parseString(argsJson).asJsonObject
        // The ids arrive as strings and go through toLong, so a missing key or a value such as
        // "12a" throws and reaches the catch.
        val accountId = jsonObj["accountId"].asString.toLong()
        val folder = jsonObj["boxId"].asString
        val uid = jsonObj["uid"].asString.toLong()

        val emailDbController = EmailDbController.get()
        // A null result skips both preprocessing blocks and leads to the sync check.
        val localEmail = emailDbController.getEmailByIdAndUid(accountId, folder, uid)

        // 预处理 htmlBody：如果 htmlBody 为空但 htmlPath 存在，则从文件加载
        val htmlBody = localEmail?.htmlBody
        if (htmlBody.isNullOrEmpty() && localEmail != null) {
            val htmlPath = localEmail.htmlPath
            if (!htmlPath.isNullOrEmpty()) {
                // The loaded body is written back onto localEmail, which the later htmlBody check
                // reads, so a body found only on disk still counts as present.
                localEmail.htmlBody =
                    EmailParseHelper.loadHtmlFromFile(
                        requireContext(), localEmail.accountId.toLong(), localEmail.htmlPath
                    )

            }
        }

        // 预处理cidMap	Map<String, String>	CID内嵌文件映射
        val cidMap = localEmail?.cidMap
        if (cidMap.isNullOrEmpty() && localEmail != null) {
            val inlineAttachments = localEmail.inlineAttachments
            if (!inlineAttachments.isNullOrEmpty()) {
                // Each entry is keyed by the attachment's partId, with the Base64 of its saved
                // file as the value; two inline images give two entries.
                localEmail.cidMap = mutableMapOf()
                for (attachment in localEmail.inlineAttachments) {
                    localEmail.cidMap[attachment.partId] =
                        EmailParseHelper.fileToBase64(
                            EmailParseHelper.loadAttachmentFile(
                                requireContext(),
                                localEmail.accountId.toLong(),
                                attachment.partId,
                                attachment.filename
                            )
                        )
                }
            }
        }

        // The check reads localEmail.htmlBody rather than the earlier local copy, so a body just
        // loaded from htmlPath is seen here.
        if (localEmail != null && !localEmail.htmlBody.isNullOrEmpty()) {
            callJs(
                callbackName,
                CloudFragment.BaseResponse.onSuccess(MessageBean.Message.toMessage(localEmail, folder))
            )
        } else {
            // syncCompleted() runs on Dispatchers.IO. The fallback then runs on Main, while
            // finishMailDetail runs on IO with the untouched argsJson.
            val isSyncCompleted = withContext(Dispatchers.IO) {
                syncCompleted()
            }
            if (!isSyncCompleted) { // 同步未完成
                withContext(Dispatchers.Main) {
                    fallbackMailDetail(callbackName)
                }
            } else { // 同步已完成
                withContext(Dispatchers.IO) {
                    finishMailDetail(
                        callbackName,
                        argsJson
                    )
                }
            }
        }
    } catch (e: Exception) {
        LogUtil.e(TAG, "获取邮件列表失败: ${e.message}", e)
        callJs(
            callbackName,
            CloudFragment.BaseResponse.onFailed(-1, "获取邮件列表失败: ${e.message}")
        )
    }
}

/*
 * Calls refreshEmailList and then refreshUnreadEmailList. If the first throws, the second is skipped
 * and the exception is caught here.
 */
/**
 * 定时刷新邮件列表
 */
private suspend fun CloudFragment.refreshEmailLists() {
    try {
        refreshEmailList()
        refreshUnreadEmailList()
        LogUtil.d(TAG, "定时刷新未读邮件列表完成")
    } catch (e: Exception) {
        LogUtil.e(TAG, "定时刷新未读邮件列表失败: ${e.message}")
    }
}

/*
 * Turns a (Any?) -> Unit function into an androidx Observer that passes each onChanged value to
 * it. Equality and hashing use the wrapped function, so two FunctionAdapter observers around one
 * function compare equal.
 */
// Observer 适配器：转发给包装的函数，并按该函数判断相等性
private class CloudFragmentObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
