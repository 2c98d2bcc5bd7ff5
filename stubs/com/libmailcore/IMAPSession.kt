// Stand-in for MailCore's Java binding com.libmailcore (not served by any registry): an IMAP
// session whose operations run one at a time on a thread of the session and then call back
// succeeded() or failed(); the IMAP work itself is handed to Jakarta Mail (Angus Mail). Only the
// members the app calls.
package com.libmailcore

import jakarta.mail.FetchProfile
import jakarta.mail.Flags
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.Session
import jakarta.mail.Store
import jakarta.mail.UIDFolder
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.search.FlagTerm
import jakarta.mail.search.SearchTerm
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.Properties
import java.util.concurrent.Executors

class MailException(message: String?, cause: Throwable? = null) : Exception(message, cause)

interface OperationCallback {
    fun succeeded()
    fun failed(error: MailException)
}

object ConnectionType {
    const val ConnectionTypeClear = 1
    const val ConnectionTypeTLS = 2
}

/** The special-use flags of a folder, from the attributes of its LIST answer (RFC 6154). */
object IMAPFolderFlags {
    const val IMAPFolderFlagInbox = 1
    const val IMAPFolderFlagSentMail = 2
    const val IMAPFolderFlagDrafts = 4
    const val IMAPFolderFlagTrash = 8
    const val IMAPFolderFlagSpam = 16
    const val IMAPFolderFlagArchive = 32
}

object MessageFlag {
    const val MessageFlagSeen = 1
}

class IMAPSession {
    private var hostname = ""
    private var port = 0
    private var username = ""
    private var password = ""
    private var connectionType = ConnectionType.ConnectionTypeClear
    private var checkCertificate = true
    private var store: Store? = null
    internal val queue = Executors.newSingleThreadExecutor { Thread(it, "IMAPSession").apply { isDaemon = true } }

    fun setHostname(hostname: String) { this.hostname = hostname }
    fun setPort(port: Int) { this.port = port }
    fun setUsername(username: String) { this.username = username }
    fun setPassword(password: String) { this.password = password }
    fun setConnectionType(connectionType: Int) { this.connectionType = connectionType }
    fun setCheckCertificateEnabled(enabled: Boolean) { checkCertificate = enabled }

    /** Connects anew with the settings given now; fails when the server refuses them. */
    fun checkAccountOperation(): IMAPOperation = operation { disconnect(); store() }

    fun disconnectOperation(): IMAPOperation = operation { disconnect() }

    fun fetchAllFoldersOperation() = IMAPFetchFoldersOperation(this)

    fun searchOperation(folder: String, expression: IMAPSearchExpression) = IMAPSearchOperation(this, folder, expression)

    fun fetchMessagesByUIDOperation(folder: String, uids: List<Long>) = IMAPFetchMessagesOperation(this, folder, uids)

    fun fetchMessageByUIDOperation(folder: String, uid: Long) = IMAPFetchContentOperation(this, folder, uid)

    private fun operation(work: () -> Unit) = object : IMAPOperation(this) {
        override fun run() = work()
    }

    private fun disconnect() {
        store?.close()
        store = null
    }

    internal fun store(): Store = store?.takeIf { it.isConnected } ?: run {
        val protocol = if (connectionType == ConnectionType.ConnectionTypeTLS) "imaps" else "imap"
        val properties = Properties()
        if (!checkCertificate) properties["mail.$protocol.ssl.trust"] = "*"
        Session.getInstance(properties).getStore(protocol).also {
            it.connect(hostname, port, username, password)
            store = it
        }
    }

    /** Runs [block] on the folder [path], opened for reading. */
    internal fun <T> inFolder(path: String, block: (UIDFolder) -> T): T {
        val folder = store().getFolder(path)
        folder.open(Folder.READ_ONLY)
        try {
            return block(folder as UIDFolder)
        } finally {
            folder.close(false)
        }
    }
}

/** An operation of a session: start runs it on the session's thread, then calls back. */
abstract class IMAPOperation internal constructor(internal val session: IMAPSession) {
    internal abstract fun run()

    /**
     * The callback runs on the session's own single background thread, straight after the
     * operation, unlike MailCore's Android binding, which hands succeeded() and failed() to the
     * main thread, so callers that touch views from these callbacks must switch threads
     * themselves.
     */
    fun start(callback: OperationCallback) {
        session.queue.execute {
            val error = try {
                run()
                null
            } catch (e: Exception) {
                e as? MailException ?: MailException(e.message, e)
            }
            if (error == null) callback.succeeded() else callback.failed(error)
        }
    }
}

class IMAPFolder internal constructor(private val path: String, private val flags: Int) {
    fun path() = path
    fun flags() = flags
}

class IMAPFetchFoldersOperation internal constructor(session: IMAPSession) : IMAPOperation(session) {
    private val specialUse = mapOf(
        "\\Inbox" to IMAPFolderFlags.IMAPFolderFlagInbox, "\\Sent" to IMAPFolderFlags.IMAPFolderFlagSentMail,
        "\\Drafts" to IMAPFolderFlags.IMAPFolderFlagDrafts, "\\Trash" to IMAPFolderFlags.IMAPFolderFlagTrash,
        "\\Junk" to IMAPFolderFlags.IMAPFolderFlagSpam, "\\Archive" to IMAPFolderFlags.IMAPFolderFlagArchive
    )
    private var folders = emptyList<IMAPFolder>()

    fun folders(): List<IMAPFolder> = folders

    override fun run() {
        folders = session.store().defaultFolder.list("*").map { folder ->
            val attributes = (folder as org.eclipse.angus.mail.imap.IMAPFolder).attributes
            IMAPFolder(folder.fullName, specialUse.filterKeys { it in attributes }.values.sum())
        }
    }
}

class IMAPSearchExpression private constructor(internal val term: SearchTerm?) {
    companion object {
        @JvmStatic
        fun searchAll() = IMAPSearchExpression(null)

        @JvmStatic
        fun searchUnread() = IMAPSearchExpression(FlagTerm(Flags(Flags.Flag.SEEN), false))
    }
}

class IMAPSearchOperation internal constructor(
    session: IMAPSession, private val folder: String, private val expression: IMAPSearchExpression
) : IMAPOperation(session) {
    private var uids = emptyList<Long>()

    fun uids(): List<Long> = uids

    override fun run() {
        uids = session.inFolder(folder) { uidFolder ->
            val folder = uidFolder as Folder
            val messages = expression.term?.let { folder.search(it) } ?: folder.messages
            folder.fetch(messages, FetchProfile().apply { add(UIDFolder.FetchProfileItem.UID) })
            messages.map { uidFolder.getUID(it) }
        }
    }
}

class Address internal constructor(private val displayName: String?, private val mailbox: String?) {
    fun displayName() = displayName
    fun mailbox() = mailbox
}

class MessageHeader internal constructor(message: Message) {
    private val subject: String? = message.subject
    private val from = (message.from?.firstOrNull() as? InternetAddress)?.let { Address(it.personal, it.address) }
    private val date: Date? = message.sentDate

    fun subject() = subject
    fun from() = from
    fun date() = date
}

class IMAPMessage internal constructor(private val uid: Long, message: Message) {
    private val flags = if (message.isSet(Flags.Flag.SEEN)) MessageFlag.MessageFlagSeen else 0
    private val header = MessageHeader(message)

    fun uid() = uid
    fun flags() = flags
    fun header() = header
}

class IMAPFetchMessagesOperation internal constructor(
    session: IMAPSession, private val folder: String, private val uids: List<Long>
) : IMAPOperation(session) {
    private var messages = emptyList<IMAPMessage>()

    fun messages(): List<IMAPMessage> = messages

    override fun run() {
        messages = session.inFolder(folder) { uidFolder ->
            uidFolder.getMessagesByUID(uids.toLongArray()).filterNotNull().map { IMAPMessage(uidFolder.getUID(it), it) }
        }
    }
}

class IMAPFetchContentOperation internal constructor(
    session: IMAPSession, private val folder: String, private val uid: Long
) : IMAPOperation(session) {
    private var data = ByteArray(0)

    /** The whole message, as the server keeps it (RFC 822). */
    fun data() = data

    override fun run() {
        data = session.inFolder(folder) { uidFolder ->
            val message = uidFolder.getMessageByUID(uid) ?: throw MailException("No message $uid in $folder")
            ByteArrayOutputStream().also { message.writeTo(it) }.toByteArray()
        }
    }
}

class Attachment internal constructor(private val contentID: String, private val filename: String?, private val data: ByteArray) {
    fun contentID() = contentID
    fun filename() = filename
    fun data() = data
}

class MessageParser private constructor(data: ByteArray) {
    private val message = MimeMessage(Session.getInstance(Properties()), ByteArrayInputStream(data))
    private val parts = leaves(message)

    fun header() = MessageHeader(message)

    /** The HTML body; a plain-text body is escaped into one. */
    fun htmlBodyRendering(): String {
        parts.firstOrNull { it.isMimeType("text/html") }?.let { return it.content as String }
        val text = parts.firstOrNull { it.isMimeType("text/plain") }?.content as String? ?: ""
        return "<html><body><pre>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pre></body></html>"
    }

    /** The parts that the HTML body shows by their Content-ID. */
    fun htmlInlineAttachments(): List<Attachment> =
        parts.filterIsInstance<MimeBodyPart>().filter { it.contentID != null && !it.isMimeType("text/*") }
            .map { Attachment(it.contentID.trim('<', '>'), it.fileName, it.inputStream.readBytes()) }

    private fun leaves(part: Part): List<Part> =
        if (part.isMimeType("multipart/*")) (part.content as Multipart).let { multipart ->
            (0 until multipart.count).flatMap { leaves(multipart.getBodyPart(it)) }
        } else listOf(part)

    companion object {
        @JvmStatic
        fun messageParserWithData(data: ByteArray) = MessageParser(data)
    }
}
