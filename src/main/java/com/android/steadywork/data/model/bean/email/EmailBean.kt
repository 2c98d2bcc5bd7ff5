package com.android.steadywork.data.model.bean.email

/**
 * One mail of an account's folder, as the device keeps it. The stored row leaves out the body and
 * the cid map: the body is kept in a file (htmlPath, a name under the account's html folder) and
 * the inline images in attachment files.
 */
class EmailBean {
    var accountId: Long = 0
    var folder: String = ""
    var uid: Long = 0
    var subject: String? = null
    var senderName: String? = null
    var senderAddress: String? = null
    var date: Long = 0
    var unread: Boolean = false
    @Transient
    var htmlBody: String? = null
    var htmlPath: String = ""
    /** Content-ID of each inline image to the Base64 of its file. */
    @Transient
    var cidMap: MutableMap<String, String?> = mutableMapOf()
    var inlineAttachments: MutableList<InlineAttachment> = mutableListOf()

    /** An image the HTML body shows as cid:partId; data only until it is saved to its file. */
    class InlineAttachment(var partId: String, var filename: String, @Transient var data: ByteArray? = null)
}
