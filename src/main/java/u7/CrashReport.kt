package u7

import android.content.Context

/**
 * Crash reporting: a plain stand-in for the crash-report service, which needs its servers. install
 * sets a handler that logs an uncaught exception with the app id and version, then hands it on.
 */
object CrashReport {
    @JvmStatic
    fun install(context: Context, appId: String, version: String) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Reporter) return
        Thread.setDefaultUncaughtExceptionHandler(Reporter(appId, version, previous))
    }

    private class Reporter(
        private val appId: String,
        private val version: String,
        private val next: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            LogUtil.e("CrashReport", "$appId $version crash in ${t.name}: ${android.util.Log.getStackTraceString(e)}")
            next?.uncaughtException(t, e)
        }
    }
}
