package com.android.steadywork.app.manger

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager

/** Call notifications: whether a call must ring through a notification rather than a screen. */
object NotificationCallManager {

    /** The screen is off, or the device is locked. */
    fun isScreenOffOrLocked(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return !powerManager.isInteractive || keyguardManager.isKeyguardLocked
    }
}
