package com.android.steadywork.app.push

import android.content.Context
import com.android.steadywork.app.App
import java.util.UUID

/**
 * Push registration. The push service is a stand-in: the device's push id is one made here once
 * and kept; the app registers it with the IM server (BaseManager.setNotification). The push type
 * is 1 (OneSignal's way: the id is polled, then registered).
 */
object PushUtil {
    private const val PREFS = "push"
    private const val KEY_PUSH_ID = "push_id"
    private const val PUSH_TYPE_ONESIGNAL = 1

    @Volatile
    var isPushEnabled: Boolean = false
        private set

    /** Whether taps on push notifications are handled (set up by setOneSignalManager). */
    @Volatile
    var isNotificationOpenedHandled: Boolean = false
        private set

    /** Whether pushes arriving while the app is in front are handled (set up by setOneSignalManager). */
    @Volatile
    var isForegroundNotificationHandled: Boolean = false
        private set

    /** Sets up push: the push type and the device's push id. */
    fun init(context: Context) {
        App.pushType = PUSH_TYPE_ONESIGNAL
        getPushId(context)
    }

    /** The device's push id, made on first use and kept. */
    @Synchronized
    fun getPushId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_PUSH_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_PUSH_ID, id).apply()
        return id
    }

    /** Sets up the handling of opened and foreground notifications. */
    fun setOneSignalManager() {
        isNotificationOpenedHandled = true
        isForegroundNotificationHandled = true
    }

    fun setPushEnabled(enabled: Boolean) {
        isPushEnabled = enabled
    }

    fun clearNotificationOpenedHandler() {
        isNotificationOpenedHandled = false
    }

    fun clearNotificationWillShowInForegroundHandler() {
        isForegroundNotificationHandled = false
    }
}
