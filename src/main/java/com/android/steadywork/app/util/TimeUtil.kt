package com.android.steadywork.app.util

import java.text.SimpleDateFormat
import java.util.Locale

/** Times as the server writes them (yyyy-MM-dd'T'HH:mm:ss.SSSZ). */
object TimeUtil {
    private const val SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    private const val WEEK_MS = 7 * 24 * 3600 * 1000L

    /** The server time lies in the last seven days. */
    fun isWithinOneWeek(time: String): Boolean =
        System.currentTimeMillis() - SimpleDateFormat(SERVER_PATTERN, Locale.getDefault()).parse(time)!!.time in 0..WEEK_MS

    /** The time, written in fromPattern, written in toPattern. */
    fun formatServerTimeToOther(time: String, fromPattern: String, toPattern: String): String =
        SimpleDateFormat(toPattern, Locale.getDefault()).format(SimpleDateFormat(fromPattern, Locale.getDefault()).parse(time)!!)
}
