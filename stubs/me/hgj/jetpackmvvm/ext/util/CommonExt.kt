// Stand-in for JetpackMvvm (not served by any registry): small helpers on Context and objects.
package me.hgj.jetpackmvvm.ext.util

import android.app.NotificationManager
import android.content.Context
import com.google.gson.Gson

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

fun getNotificationManager(context: Context): NotificationManager? =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

val Context.notificationManager: NotificationManager?
    @JvmName("notificationManagerOf") get() = getNotificationManager(this)

fun Any?.toJson(): String = Gson().toJson(this)
