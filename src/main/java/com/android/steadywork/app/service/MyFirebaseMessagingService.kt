/*
 * Receives Firebase data messages and passes those carrying a PushType to NotificationCallManager
 * as a JSON object. Empty messages and payloads with OneSignal markers are dropped first. Each
 * remaining key-value pair is copied into the JSON, and a string PushType is converted to an int.
 * A non-numeric PushType ends processing silently, and any exception is logged and swallowed.
 */
package com.android.steadywork.app.service

import android.content.Context

import com.android.steadywork.app.manger.NotificationCallManager
import com.blankj.utilcode.util.LanguageUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONObject

import u7.LogUtil

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(base))
    }

    companion object {
        private const val TAG = "MyFirebaseMessagingService"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        LogUtil.d(TAG, "onMessageReceived data=$data")
        if (data.isEmpty()) return
        try {
            // Skip OneSignal-format payloads
            if (data.containsKey("custom") || data.containsKey("onesignal_notification")) return
            // Both keys must be present for a message to be treated as this format; either one
            // alone does not skip it.
            if (data.containsKey("google.message_id") && data.containsKey("o")) return

            val payload = JSONObject()
            for ((key, value) in data) {
                payload.put(key, value)
            }

            if (payload.has("PushType")) {
                val pushTypeValue = payload.opt("PushType")
                if (pushTypeValue is String) {
                    // For example, "3" becomes the int 3 in the payload, while "abc" returns
                    // without calling the manager.
                    val pushTypeInt: Int = pushTypeValue.toIntOrNull() ?: return
                    payload.put("PushType", pushTypeInt)
                }
                NotificationCallManager.setCallNotificationUI(this, payload)
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "onMessageReceived parse error: ${e.message}")
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is only logged here.
        LogUtil.d(TAG, "onNewToken：$token")
    }
}
