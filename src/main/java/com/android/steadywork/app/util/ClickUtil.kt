package com.android.steadywork.app.util

import android.os.SystemClock

/** Taps closer together than 500 ms count once. */
object ClickUtil {
    private var lastClickTime = 0L

    /** True for a tap within 500 ms of the last one that counted. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < 500) return true
        lastClickTime = now
        return false
    }
}
