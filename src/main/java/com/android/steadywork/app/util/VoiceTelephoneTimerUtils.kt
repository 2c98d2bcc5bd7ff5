package com.android.steadywork.app.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.Locale

/** The length of the call going on, ticking each second to the listener as "mm:ss" (or "h:mm:ss"). */
object VoiceTelephoneTimerUtils {
    private val handler = Handler(Looper.getMainLooper())
    private var startedAt = 0L
    private var running = false
    private var listener: ((String) -> Unit)? = null

    /** Milliseconds since startTimer, 0 when not running. */
    val time: Long
        @JvmName("timeValue") get() = if (running) SystemClock.elapsedRealtime() - startedAt else 0L

    fun getTime(): Long = time

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            listener?.invoke(format(time))
            handler.postDelayed(this, 1000)
        }
    }

    /** Starts counting from 0; a running timer goes on. */
    fun startTimer() {
        if (running) return
        running = true
        startedAt = SystemClock.elapsedRealtime()
        handler.post(tick)
    }

    fun stopTimer() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }

    private fun format(millis: Long): String {
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.ROOT, "%02d:%02d", m, s)
    }
}
