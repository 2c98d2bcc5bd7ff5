// Stand-in for TUIKit's tuicore (not served by any registry): FileUtil, here the size and a
// readable path of a shared file's Uri, read from the file or through the content resolver, and
// opening a file in an app the user picks.
package com.tencent.qcloud.tuicore.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.InputStream

object FileUtil {
    /** The size in bytes of the file or content behind [uri], 0 when it can't be read. */
    @JvmStatic
    fun getFileSize(context: Context, uri: Uri?): Long {
        if (uri == null) return 0
        if (isFile(uri)) return uri.path?.let { File(it).length() } ?: 0
        val resolver = context.contentResolver
        column(resolver, uri, OpenableColumns.SIZE)?.toLongOrNull()?.let { return it }
        return try {
            resolver.openInputStream(uri)?.readAndClose { input ->
                var total = 0L
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    total += n
                }
                total
            } ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A path of a file holding what [uri] points at: the file itself, the media store's file, or
     * else a copy in the app's cache under the content's display name; null when it can't be read.
     */
    @JvmStatic
    fun getPathFromUri(uri: Uri?): String? {
        if (uri == null) return null
        if (isFile(uri)) return uri.path
        val context = currentApplication() ?: return null
        val resolver = context.contentResolver
        column(resolver, uri, MediaStore.MediaColumns.DATA)?.let { if (File(it).canRead()) return it }
        val name = column(resolver, uri, OpenableColumns.DISPLAY_NAME) ?: uri.lastPathSegment ?: "shared_file"
        val copy = File(File(context.cacheDir, "shared_files").apply { mkdirs() }, File(name).name)
        return try {
            resolver.openInputStream(uri)?.readAndClose { input -> copy.outputStream().use { input.copyTo(it) } } ?: return null
            copy.path
        } catch (e: Exception) {
            null
        }
    }

    /** Offers the file at path to the apps that view its type (through the app's FileProvider). */
    @JvmStatic
    fun openFile(path: String?, fileName: String?) {
        val context = currentApplication() ?: return
        val file = File(path ?: return)
        val uri = androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
        val view = android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(uri, type)
            .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(android.content.Intent.createChooser(view, fileName).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Reads the stream, then closes it; a failure to close doesn't undo what was read. */
    private inline fun <T> InputStream.readAndClose(block: (InputStream) -> T): T = try {
        block(this)
    } finally {
        try {
            close()
        } catch (e: Exception) {
        }
    }

    private fun isFile(uri: Uri) = uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE

    private fun column(resolver: ContentResolver, uri: Uri, name: String): String? = try {
        resolver.query(uri, arrayOf(name), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(name)
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) cursor.getString(index) else null
        }
    } catch (e: Exception) {
        null
    }

    /** The running application, for callers that hand no context. */
    private fun currentApplication(): Context? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
    } catch (e: Exception) {
        null
    }
}
