package u7

import android.util.Log

/** The app's log helper: a debug, b error, c error with its throwable, f info, g warning. */
object d {
    @JvmStatic
    fun a(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun b(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun c(tag: String, msg: String?, tr: Throwable?) {
        Log.e(tag, msg ?: "null", tr)
    }

    @JvmStatic
    fun f(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun g(tag: String, msg: String?) {
        Log.w(tag, msg ?: "null")
    }
}
