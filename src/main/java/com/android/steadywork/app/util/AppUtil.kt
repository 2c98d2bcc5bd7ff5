package com.android.steadywork.app.util

import android.content.Context
import com.android.steadywork.app.App
import android.media.AudioManager
import android.telephony.TelephonyManager

object AppUtil {

    /**
     * True while a phone call of the system (not of this app) rings or goes on. Reading the call
     * state needs READ_PHONE_STATE; without it the audio mode tells.
     */
    fun isSystemTelephonyCalling(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        try {
            if (telephonyManager != null) {
                @Suppress("DEPRECATION")
                return telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE
            }
        } catch (_: SecurityException) {
        }
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.mode == AudioManager.MODE_IN_CALL || audioManager.mode == AudioManager.MODE_RINGTONE
    }

    /** The device is a pad (App.isPadDevice). */
    fun isPad(context: Context): Boolean = (context.applicationContext as App).isPadDevice()
}
