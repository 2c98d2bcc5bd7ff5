/*
 * Contract for a mail client that logs in, reports session state, and fetches unread or latest
 * messages from a named folder by index range. It also loads message content and persists messages
 * locally. Extending AutoCloseable lets callers wrap it in use, so close() runs when they are
 * done.
 */
package com.android.steadywork.app.service

import com.android.steadywork.data.model.bean.email.EmailBean
import com.android.steadywork.data.model.bean.email.EmailConfig

/**
 * getLatestEmails may return null elements while getUnreadEmails may not, so callers of the former
 * must filter them out; windowSize defaults to 20 in both.
 */
interface EmailService : AutoCloseable {
    // 登录

    fun login(
        address: String,
        password: String,
        config: EmailConfig,
        trustAllCertificates: Boolean
    ): Boolean

    // 判断是否登录

    fun isConnected(): Boolean

    // 获取邮箱账号

    fun getUsername(): String?

    /**
     * Fetch unread emails.
     *
     * @param folderName
     * @return list mail
     */
    @Throws(InterruptedException::class)
    fun getUnreadEmails(
        folderName: String,
        beginIndex: Long,
        endIndex: Long,
        windowSize: Int = 20
    ): List<EmailBean>

    /**
     * Fetch latest emails.
     *
     * @param folderName
     * @return list mail
     */
    @Throws(InterruptedException::class)
    fun getLatestEmails(
        folderName: String,
        beginIndex: Long,
        endIndex: Long,
        windowSize: Int = 20
    ): List<EmailBean?>

    // 获取邮件内容

    fun getMessageContent(emailBean: EmailBean): EmailBean

    // 获取本地存储的邮件

    fun getLocalEmails(): List<EmailBean>?

    // 保存邮件到本地

    fun saveEmailToLocal(emailBean: EmailBean): Long

    /**
     * Redeclared as abstract, so every implementation must supply its own close().
     */
    override fun close()
}
