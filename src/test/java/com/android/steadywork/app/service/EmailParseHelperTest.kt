package com.android.steadywork.app.service

import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class EmailParseHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun savesAndLoadsBodyAndAttachment() {
        EmailParseHelper.saveEmailHtmlToFile(context, 7, "body", "<html>hi</html>")
        assertEquals("<html>hi</html>", EmailParseHelper.loadHtmlFromFile(context, 7, "body"))
        assertNull(EmailParseHelper.loadHtmlFromFile(context, 7, "other"))
        val saved = EmailParseHelper.saveAttachmentToFile(context, 7, "u1", "a.txt", byteArrayOf(1, 2))
        assertEquals(saved, EmailParseHelper.loadAttachmentFile(context, 7, "u1", "a.txt"))
        assertArrayEquals(byteArrayOf(1, 2), saved.readBytes())
    }

    @Test(expected = IOException::class)
    fun refusesNameThatClimbsOutOfItsFolder() {
        EmailParseHelper.saveEmailHtmlToFile(context, 7, "../../escape", "x")
    }

    @Test
    fun filterKeepsTextUpToClosingTag() {
        assertEquals("<html>a</html>", EmailParseHelper.filterHTMLForMessage("<html>a</html>tail"))
        assertEquals("<HTML>a</HTML>", EmailParseHelper.filterHTMLForMessage("<HTML>a</HTML>tail"))
        assertEquals("<div></div>", EmailParseHelper.filterHTMLForMessage(null))
    }
}
