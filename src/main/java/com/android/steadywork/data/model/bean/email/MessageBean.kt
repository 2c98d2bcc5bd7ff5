package com.android.steadywork.data.model.bean.email

/** The mails the cloud page gets for one of its lists. */
class MessageBean(val messages: List<Message>) {

    /** One mail as the page shows it; the body and the cid map only in a mail's detail. */
    class Message(
        val accountId: Long,
        val boxId: String,
        val uid: Long,
        val subject: String?,
        val senderName: String?,
        val senderAddress: String?,
        val date: Long,
        val unread: Boolean,
        val htmlBody: String?,
        val cidMap: Map<String, String?>?
    ) {
        companion object {
            @JvmStatic
            fun toMessage(email: EmailBean, folder: String) = Message(
                email.accountId, folder, email.uid, email.subject, email.senderName, email.senderAddress,
                email.date, email.unread, email.htmlBody, email.cidMap.ifEmpty { null }
            )
        }
    }
}
