/*
 * Stores and reads email bodies and attachments under the app's private files directory, and
 * offers two string helpers. Bodies live in sw_email/<emailId>/html and attachments in
 * sw_email/<emailId>/attachment/<uniqueID>. Every caller-supplied name goes through resolveInside,
 * which rejects names whose canonical path leaves the intended directory. The load methods create
 * the same directories as the save methods, so a name saved with one can be read back with the
 * other.
 */
package com.android.steadywork.app.service

import android.content.Context
import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object EmailParseHelper {
    @JvmStatic
    fun fileToBase64(file: File): String? {
        // Stays null when reading fails, so callers get null instead of an exception; NO_WRAP
        // yields a single line with no newline characters.
        var base64Content: String? = null
        try {
            val bytes = ByteArray(file.length().toInt())
            FileInputStream(file).use { it.read(bytes) }
            base64Content = Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return base64Content
    }

    /**
     * Removes any text after &lt;/html&gt;, keeping the end &lt;/html&gt; tag.
     * @param receivedEmail Email string to filter.
     * @return Clean string.
     */
    @JvmStatic
    fun filterHTMLForMessage(
        receivedEmail: String?
    ): String {
        var returnHtml: String? = receivedEmail
        // Like the end-tag search below, this check ignores case. Null input gets <div></div>.
        if (receivedEmail != null && receivedEmail.contains("html", ignoreCase = true)) {
            val lastIndex = receivedEmail.indexOf(
                "</html>",
                startIndex = 0,
                ignoreCase = true
            )
            // When "html" appears but no closing tag is found, the input is returned unchanged.
            if (lastIndex != -1) {
                //Because we also need to include this tag to clear '>' we have to do this stuff
                val newLast = lastIndex + 7 //"</html" + ">"
                val sub = receivedEmail.substring(startIndex = 0, endIndex = newLast)
                returnHtml = sub
            }
        } else {
            returnHtml = "<div></div>"
        }
        return returnHtml ?: "<div></div>"
    }

    @JvmStatic
    fun loadAttachmentFile(
        context: Context,
        emailId: Long,
        uniqueID: String,
        fileName: String
    ): File {
        val dir = resolveInside(
            File(context.filesDir, "sw_email/$emailId/attachment"),
            uniqueID
        )
        if (!dir.exists()) dir.mkdirs()
        // Returns a handle whether or not the file exists; only the directory is created.
        return resolveInside(
            dir,
            fileName
        )
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Example: base
     * .../sw_email/5/html with child "../../x" resolves to .../sw_email/x and throws IOException.
     * Appending the separator stops a sibling such as html2 from passing the prefix test, and the
     * base itself is accepted.
     */
    private fun resolveInside(base: File, child: String): File {
        val file = File(base, child)
        val basePath = base.canonicalPath
        val filePath = file.canonicalPath
        if (filePath != basePath && !filePath.startsWith(basePath + File.separator)) {
            throw IOException("Invalid file name: $child")
        }
        return file
    }

    @JvmStatic
    @Throws(IOException::class)
    fun loadHtmlFromFile(
        context: Context,
        emailId: Long,
        path: String
    ): String? {
        val dir = File(
            context.filesDir,
            "sw_email/$emailId/html"
        )
        if (!dir.exists()) dir.mkdirs()
        val file = resolveInside(
            dir,
            path
        )
        // Returns null when nothing was saved under that name; readText can still throw
        // IOException for other read failures.
        return if (file.exists()) file.readText(Charsets.UTF_8) else null
    }

    @JvmStatic
    fun saveAttachmentToFile(
        context: Context,
        emailId: Long,
        uniqueID: String,
        fileName: String,
        bytes: ByteArray
    ): File {
        val dir = resolveInside(
            File(context.filesDir, "sw_email/$emailId/attachment"),
            uniqueID
        )
        if (!dir.exists()) dir.mkdirs()
        val file = resolveInside(
            dir,
            fileName
        )
        // use closes the stream even if write throws, and an existing file is overwritten.
        FileOutputStream(file).use { it.write(bytes) }
        return file
    }

    /**
     * 保存邮件正文HTML到文件
     */
    @JvmStatic
    fun saveEmailHtmlToFile(context: Context, emailId: Long, fileName: String, html: String): String {
        val dir = File(context.filesDir, "sw_email/$emailId/html")
        if (!dir.exists()) dir.mkdirs()
        val file = resolveInside(dir, fileName)
        file.writeText(html, Charsets.UTF_8)
        // Returns the absolute path, whereas loadHtmlFromFile expects the name relative to the
        // html directory.
        return file.absolutePath
    }
}
