package com.android.steadywork.app.util

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {
    /** The user lets this app post notifications. */
    fun canShowNotification(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
