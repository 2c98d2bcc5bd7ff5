package com.android.steadywork.data.model.bean.email

import com.libmailcore.IMAPFolderFlags

/** The special folders of a mail account: 1 inbox, 2 sent, 3 drafts, 4 trash, 5 spam, 6 archive. */
object IMAPFolderFlag {
    private val flagTypes = listOf(
        IMAPFolderFlags.IMAPFolderFlagInbox, IMAPFolderFlags.IMAPFolderFlagSentMail,
        IMAPFolderFlags.IMAPFolderFlagDrafts, IMAPFolderFlags.IMAPFolderFlagTrash,
        IMAPFolderFlags.IMAPFolderFlagSpam, IMAPFolderFlags.IMAPFolderFlagArchive
    )
    private val nameTypes =
        mapOf("inbox" to 1, "sent" to 2, "drafts" to 3, "trash" to 4, "spam" to 5, "junk" to 5, "archive" to 6)

    /** The folder's special type from its flags, else from its usual name; 0 for any other folder. */
    @JvmStatic
    fun getSpecialBoxType(path: String, flags: Int): Int {
        val byFlag = flagTypes.indexOfFirst { flags and it != 0 }
        if (byFlag >= 0) return byFlag + 1
        return nameTypes[path.substringAfterLast('/').lowercase()] ?: 0
    }
}
