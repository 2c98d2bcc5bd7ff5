package com.android.steadywork.app.service

import android.content.Context
import android.net.Uri
import com.android.steadywork.app.db.EmailDbController
import com.android.steadywork.data.model.bean.email.EmailBean
import com.android.steadywork.data.model.bean.email.EmailConfig
import com.libmailcore.ConnectionType
import com.libmailcore.IMAPMessage
import com.libmailcore.IMAPOperation
import com.libmailcore.IMAPSearchExpression
import com.libmailcore.IMAPSession
import com.libmailcore.MailException
import com.libmailcore.MessageFlag
import com.libmailcore.MessageHeader
import com.libmailcore.MessageParser
import com.libmailcore.OperationCallback
import java.util.concurrent.CountDownLatch

/**
 * The mail client over IMAP (MailCore's IMAPSession). A folder's mails are counted from the newest:
 * indexes beginIndex until endIndex, fetched windowSize at a time. Mails are kept on the device in
 * EmailDbController, their bodies and inline images in files (EmailParseHelper).
 */
class ImapEmailService(private val context: Context) : EmailService {
    val session = IMAPSession()
    private var config: EmailConfig? = null
    private var username: String? = null

    /** The account signed in, or 0. */
    val accountId: Long
        get() = config?.accountId ?: 0

    override fun login(address: String, password: String, config: EmailConfig, trustAllCertificates: Boolean): Boolean {
        this.config = null
        session.setHostname(config.imapHost)
        session.setPort(config.imapPort)
        session.setUsername(address)
        session.setPassword(password)
        session.setConnectionType(if (config.imapSsl) ConnectionType.ConnectionTypeTLS else ConnectionType.ConnectionTypeClear)
        session.setCheckCertificateEnabled(!trustAllCertificates)
        try {
            session.checkAccountOperation().await()
        } catch (e: MailException) {
            return false
        }
        this.config = config
        username = address
        return true
    }

    override fun isConnected() = config != null

    override fun getUsername() = username

    override fun getUnreadEmails(folderName: String, beginIndex: Long, endIndex: Long, windowSize: Int): List<EmailBean> =
        fetch(folderName, IMAPSearchExpression.searchUnread(), beginIndex, endIndex, windowSize).filterNotNull()

    /** A mail that is gone from the server between the search and the fetch stands as null. */
    override fun getLatestEmails(folderName: String, beginIndex: Long, endIndex: Long, windowSize: Int): List<EmailBean?> =
        fetch(folderName, IMAPSearchExpression.searchAll(), beginIndex, endIndex, windowSize)

    private fun fetch(folder: String, expression: IMAPSearchExpression, beginIndex: Long, endIndex: Long, windowSize: Int): List<EmailBean?> {
        val uids = session.searchOperation(folder, expression).await().uids().sortedDescending()
            .drop(beginIndex.toInt()).take((endIndex - beginIndex).toInt())
        return uids.chunked(windowSize).flatMap { window ->
            val messages = session.fetchMessagesByUIDOperation(folder, window).await().messages().associateBy { it.uid() }
            window.map { uid -> messages[uid]?.let { toEmailBean(folder, it) } }
        }
    }

    private fun toEmailBean(folder: String, message: IMAPMessage) = EmailBean().apply {
        accountId = this@ImapEmailService.accountId
        this.folder = folder
        uid = message.uid()
        fill(message.header())
        unread = message.flags() and MessageFlag.MessageFlagSeen == 0
    }

    private fun EmailBean.fill(header: MessageHeader) {
        subject = header.subject()
        senderName = header.from()?.displayName()
        senderAddress = header.from()?.mailbox()
        date = header.date()?.time ?: 0
    }

    /** Fetches the whole mail of the bean's folder and uid: its header, HTML body and inline images. */
    override fun getMessageContent(emailBean: EmailBean): EmailBean {
        val parser = MessageParser.messageParserWithData(
            session.fetchMessageByUIDOperation(emailBean.folder, emailBean.uid).await().data()
        )
        emailBean.fill(parser.header())
        emailBean.htmlBody = EmailParseHelper.filterHTMLForMessage(parser.htmlBodyRendering())
        emailBean.inlineAttachments = parser.htmlInlineAttachments().map {
            EmailBean.InlineAttachment(it.contentID(), it.filename() ?: it.contentID(), it.data())
        }.toMutableList()
        return emailBean
    }

    override fun getLocalEmails(): List<EmailBean> = EmailDbController.get().searchAll().filter { it.accountId == accountId }

    /**
     * Keeps the mail on the device: a body and the inline images it has go to their files; a bean
     * without a body keeps those of the mail already kept.
     */
    override fun saveEmailToLocal(emailBean: EmailBean): Long {
        val body = emailBean.htmlBody
        if (body != null) {
            emailBean.htmlPath = "${Uri.encode(emailBean.folder)}_${emailBean.uid}.html"
            EmailParseHelper.saveEmailHtmlToFile(context, emailBean.accountId, emailBean.htmlPath, body)
            for (attachment in emailBean.inlineAttachments) {
                val data = attachment.data ?: continue
                EmailParseHelper.saveAttachmentToFile(context, emailBean.accountId, attachment.partId, attachment.filename, data)
            }
        } else {
            EmailDbController.get().getEmailByIdAndUid(emailBean.accountId, emailBean.folder, emailBean.uid)?.let {
                emailBean.htmlPath = it.htmlPath
                emailBean.inlineAttachments = it.inlineAttachments
            }
        }
        return EmailDbController.get().insertOrReplace(emailBean)
    }

    override fun close() {
        config = null
        username = null
        session.disconnectOperation().start(object : OperationCallback {
            override fun succeeded() {}
            override fun failed(error: MailException) {}
        })
    }

    /** Runs the operation and waits for its end; throws its error. */
    private fun <T : IMAPOperation> T.await(): T {
        val latch = CountDownLatch(1)
        var failure: MailException? = null
        start(object : OperationCallback {
            override fun succeeded() = latch.countDown()

            override fun failed(error: MailException) {
                failure = error
                latch.countDown()
            }
        })
        latch.await()
        failure?.let { throw it }
        return this
    }
}
