package c8

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.android.steadywork.app.App

/** A share link waiting to be opened: the link the user copied. g reads it, a clears it. */
object e_2 {
    private val clipboard: ClipboardManager
        get() = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @JvmStatic
    fun g(): String? {
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()?.trim()
        return text?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
    }

    @JvmStatic
    fun a() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
    }
}
