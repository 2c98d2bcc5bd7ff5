/*
 * Checks that IMAPFolderFlag.getSpecialBoxType lets a folder's flag decide its type and falls back
 * to the folder's name only when the flags are 0.
 */
package com.android.steadywork.data.model.bean.email

import com.libmailcore.IMAPFolderFlags
import org.junit.Assert.assertEquals
import org.junit.Test

class IMAPFolderFlagTest {
    @Test
    fun aFolderIsSpecialByItsFlagFirstThenByItsUsualName() {
        assertEquals(2, IMAPFolderFlag.getSpecialBoxType("Gesendet", IMAPFolderFlags.IMAPFolderFlagSentMail))
        // The Archive flag wins over the name Trash, giving 6. With no flag, a path ending in Spam
        // gives 5 and an unknown name gives 0.
        assertEquals(6, IMAPFolderFlag.getSpecialBoxType("Trash", IMAPFolderFlags.IMAPFolderFlagArchive))
        assertEquals(1, IMAPFolderFlag.getSpecialBoxType("INBOX", 0))
        assertEquals(5, IMAPFolderFlag.getSpecialBoxType("Lists/Spam", 0))
        assertEquals(0, IMAPFolderFlag.getSpecialBoxType("Projects", 0))
    }
}
