package c8

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.android.steadywork.app.App

/** A share link waiting to be opened: the link the user copied. getCopiedLink reads it, clear clears it. */
object ClipboardUtil {
    private val clipboard: ClipboardManager
        get() = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @JvmStatic
    fun getCopiedLink(): String? {
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()?.trim()
        return text?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
    }

    @JvmStatic
    fun clear() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
    }
}
