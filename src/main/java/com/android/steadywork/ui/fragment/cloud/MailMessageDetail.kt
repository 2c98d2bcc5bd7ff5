/*
 * Answers a JS request for one stored email by reading accountId, boxId and uid from the JSON
 * arguments and loading the matching local record. If the HTML body or inline-image map is empty,
 * it fills them from saved files before replying through callJs. When no usable HTML exists,
 * syncCompleted() decides whether fallbackMailDetail or finishMailDetail handles the request. Any
 * exception becomes an onFailed(-1, ...) reply on the same callback.
 */
package com.android.steadywork.ui.fragment.cloud

import com.android.steadywork.app.db.EmailDbController
import com.android.steadywork.app.service.EmailParseHelper
import com.android.steadywork.data.model.bean.email.MessageBean
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import u7.d as Log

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
        Log.c(TAG, "获取邮件列表失败: ${e.message}", e)
        callJs(
            callbackName,
            CloudFragment.BaseResponse.onFailed(-1, "获取邮件列表失败: ${e.message}")
        )
    }
}
