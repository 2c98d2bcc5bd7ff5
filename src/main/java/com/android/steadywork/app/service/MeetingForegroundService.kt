/*
 * Keeps a meeting running as a foreground service with a low-priority, ongoing notification. The
 * companion starts the service, and it schedules the stop on the main looper so that at least 500
 * ms pass after onCreate before stopService is sent. The shared clock for that delay is
 * startTimeMillis, which onCreate sets and onDestroy resets. onCreate builds the notification,
 * falling back to a plain one if the normal build throws, and then calls startForeground.
 * onStartCommand repeats that attempt whenever the flag shows it has not yet succeeded.
 */
package com.android.steadywork.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.android.steadywork.R
import com.android.steadywork.app.App
import com.blankj.utilcode.util.LanguageUtils

class MeetingForegroundService : Service() {
    /**
     * Gives bound clients the running service instance itself rather than an interface to it.
     */
    inner class MyBinder : Binder() {
        val service: MeetingForegroundService
            get() = this@MeetingForegroundService
    }

    private val notifyChannel = "SteadyMeetingCall"
    private val notifyId = 1236

    companion object {
        fun startForegroundService(context: Context) {
            context.startForegroundService(Intent(context, MeetingForegroundService::class.java))
        }

        /**
         * Shared by every instance through the companion: 0 means no service has been created
         * since the last onDestroy, otherwise it is the wall-clock time onCreate ran.
         */
        var startTimeMillis = 0L
        fun stopService(context: Context) {
            // The stop is delayed by 500 ms minus the service's age, never below zero. For
            // example, created at 1000 and stopped at 1200 gives 300 ms; stopped at 1700 gives
            // -200, coerced to 0. With startTimeMillis at 0 the full 500 ms is used.
            Handler(Looper.getMainLooper()).postDelayed({
                context.stopService(Intent(context, MeetingForegroundService::class.java))
            }, if (startTimeMillis == 0L) 500L else (500 - (System.currentTimeMillis() - startTimeMillis)).coerceAtLeast(0))
        }
    }

    /**
     * Set only after a startForeground call returns without throwing; onStartCommand reads it to
     * decide whether to try again.
     */
    private var hasCalledStartForeground = false

    override fun onBind(intent: Intent): MyBinder {
        return MyBinder()
    }

    /**
     * Uses only a system icon and a literal title, so it can still be built when the normal
     * notification throws.
     */
    private fun buildFallbackNotification(): Notification {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only if it is absent, so repeated builds reuse it; IMPORTANCE_LOW
        // keeps it silent.
        if (notificationManager.getNotificationChannel(notifyChannel) == null) {
            val channel = NotificationChannel(notifyChannel, "Steady", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, notifyChannel)
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
        builder.setContentTitle("Steady Meeting")
        builder.priority = NotificationCompat.PRIORITY_LOW
        builder.setOngoing(true)
        val notification = builder.build()
        // This is an assignment, not an OR, so it replaces whatever flags build() produced with
        // FLAG_ONGOING_EVENT alone.
        @Suppress("DEPRECATION")
        notification.flags = Notification.FLAG_ONGOING_EVENT
        return notification
    }

    private fun buildNotification(): Notification {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager.getNotificationChannel(notifyChannel) == null) {
            val channel = NotificationChannel(notifyChannel, "Steady", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, notifyChannel)
        builder.setSmallIcon(R.mipmap.notif_smallicon)
        builder.setContentTitle(App.instance.getString(R.string.notification_title_meeting))
        // No sound or vibration.
        builder.setDefaults(0)
        builder.setVibrate(LongArray(0))
        builder.setSound(null)
        builder.priority = NotificationCompat.PRIORITY_LOW
        builder.setOngoing(true)
        val notification = builder.build()
        @Suppress("DEPRECATION")
        notification.flags = Notification.FLAG_ONGOING_EVENT
        return notification
    }

    private fun setForeground() {
        // Any exception from the normal build, such as a failing resource lookup, is logged and
        // the fallback notification is used instead.
        val notification: Notification = try {
            buildNotification()
        } catch (e: Exception) {
            Log.e("MeetingService", "buildNotification failed, using fallback: ${e.message}", e)
            buildFallbackNotification()
        }

        try {
            // From Android 14 the call declares camera and microphone service types.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Android 14+: camera and microphone foreground service types.
                startForeground(
                    notifyId,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                )
            } else {
                startForeground(notifyId, notification)
            }
            // Reached only when startForeground did not throw.
            hasCalledStartForeground = true
        } catch (e: Exception) {
            // The retry reuses the same notification and calls startForeground with no type. That
            // retry also runs when the failure came from the pre-14 branch.
            Log.e("MeetingService", "startForeground with type failed, retrying basic: ${e.message}", e)
            // Fallback: try without type
            try {
                startForeground(notifyId, notification)
                hasCalledStartForeground = true
            } catch (e2: Exception) {
                Log.e("MeetingService", "startForeground completely failed: ${e2.message}", e2)
                // Service continues without foreground
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        // Wraps the base context through LanguageUtils so that strings resolved by this service
        // follow the app's chosen language.
        super.attachBaseContext(LanguageUtils.attachBaseContext(base))
    }

    override fun onCreate() {
        super.onCreate()
        // Recorded before going foreground, so the companion's stop delay is measured from
        // creation.
        startTimeMillis = System.currentTimeMillis()
        Log.e("TAG", "ForegroundService: onCreate")
        setForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset so that a later stopService call waits the full 500 ms.
        startTimeMillis = 0L
        Log.e("TAG", "ForegroundService: onDestroy")

        // Leaves the foreground state and removes the ongoing notification.
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If startForeground wasn't called in onCreate, retry in onStartCommand
        if (!hasCalledStartForeground) {
            Log.w("MeetingService", "startForeground not called in onCreate, retrying in onStartCommand")
            setForeground()
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // then null, which this method never reads.
        return START_STICKY
    }

    /**
     * Overrides Context.stopService as called on this service instance; it only logs and
     * delegates, separately from the companion's stopService.
     */
    override fun stopService(name: Intent?): Boolean {
        Log.e("TAG", "ForegroundService: stopService")
        return super.stopService(name)
    }
}
