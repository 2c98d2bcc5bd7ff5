/*
 * Promotes itself to a foreground service with a silent ongoing notification, declaring camera and
 * microphone types on Android 14 and later. onCreate calls setForeground at once, and
 * onStartCommand retries only if no startForeground call has succeeded yet. Notification building
 * and startForeground each fall back once on failure: first to a resource-free notification, then
 * to an untyped call. The companion starts the service with startForegroundService and stops it no
 * sooner than 500 ms after onCreate, using the static startTimeMillis.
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

class ForegroundService : Service() {

    inner class MyBinder : Binder() {
        fun getService(): ForegroundService {
            return this@ForegroundService
        }
    }

    override fun onBind(intent: Intent): MyBinder = MyBinder()

    private val notifyChannel = "SteadyVoiceCall"
    private val notifyId = 123

    /**
     * Set only when a startForeground call returns without throwing; onStartCommand reads it to
     * decide whether to retry.
     */
    private var hasCalledStartForeground = false

    /**
     * 构建默认保底通知（不带超时）
     */
    private fun buildFallbackNotification(): Notification {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when absent. Both builders share this channel id, so
        // whichever runs first fixes its name and importance.
        if (notificationManager.getNotificationChannel(notifyChannel) == null) {
            val notificationChannel = NotificationChannel(
                notifyChannel,
                "Steady",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(this, notifyChannel)
        // Uses a platform icon and a literal title instead of app resources, so it has fewer ways
        // to throw than buildNotification.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
        builder.setContentTitle("Steady")
        builder.priority = NotificationCompat.PRIORITY_LOW
        builder.setOngoing(true)
        val notification = builder.build()
        notification.flags = NotificationCompat.FLAG_ONGOING_EVENT
        return notification
    }

    // 创建通知
    private fun buildNotification(): Notification {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager.getNotificationChannel(notifyChannel) == null) {
            // 通道使用低重要性
            val notificationChannel = NotificationChannel(
                notifyChannel,
                "Steady",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // 创建通知
        val builder = NotificationCompat.Builder(this, notifyChannel)
        // 通知显示小图标
        builder.setSmallIcon(R.mipmap.notif_smallicon)
        // 通知标题
        builder.setContentTitle(App.instance.getString(R.string.notification_title))
        // Clearing the defaults, giving an empty vibration pattern and a null sound keep the
        // notification silent. The priority below is PRIORITY_LOW, matching the
        // channel's low importance on versions that use priority instead of channels.
        builder.setDefaults(0)
        builder.setVibrate(longArrayOf())
        builder.setSound(null)
        // 设置通知优先级
        builder.priority = NotificationCompat.PRIORITY_LOW
        builder.setOngoing(true)

        // 构建通知
        val notification = builder.build()
        notification.flags = NotificationCompat.FLAG_ONGOING_EVENT
        return notification
    }

    private fun setForeground() {
        var notification: Notification
        try {
            notification = buildNotification()
        } catch (e: Exception) {
            Log.e("ForegroundService", "buildNotification failed, using fallback: ${e.message}", e)
            notification = buildFallbackNotification()
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Android 14+ 带上 camera 与 microphone 类型
                startForeground(notifyId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                        or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
            } else {
                startForeground(notifyId, notification)
            }
            hasCalledStartForeground = true
        } catch (e: Exception) {
            // The same notification is retried without types; if that call also throws,
            // hasCalledStartForeground stays false and onStartCommand tries again.
            Log.e("ForegroundService", "startForeground with type failed, retrying basic: ${e.message}", e)
            // 带类型构造失败，降级为无类型调用
            try {
                startForeground(notifyId, notification)
                hasCalledStartForeground = true
            } catch (e2: Exception) {
                Log.e("ForegroundService", "startForeground completely failed: ${e2.message}", e2)
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase))
    }

    override fun onCreate() {
        super.onCreate()
        // Recorded in the companion so that stopService(context) can measure how long the service
        // has been running.
        startTimeMillis = System.currentTimeMillis()
        Log.e("TAG", "ForegroundService: onCreate")
        // 服务启动时立即调用 startForeground，满足 5 秒内调用要求
        setForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        startTimeMillis = 0L
        Log.e("TAG", "ForegroundService: onDestroy")
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    // onStartCommand 可能不会被再次调用（START_STICKY），
    // 依赖 onCreate 中的 setForeground 来满足 5 秒要求
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("TAG", "ForegroundService: onStartCommand")
        // 保底：如果 onCreate 中没有调用成功，再次尝试
        if (!hasCalledStartForeground) {
            Log.w("ForegroundService", "startForeground not called in onCreate, retrying in onStartCommand")
            setForeground()
        }
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // runs onCreate, which calls setForeground again.
        return START_STICKY
    }

    override fun stopService(name: Intent?): Boolean {
        Log.e("TAG", "ForegroundService: stopService")
        // Runs only when this service calls stopService on its own context; the companion's
        // stopService(context) goes through the caller's context instead.
        return super.stopService(name)
    }

    companion object {

        /**
         * Zero means no instance has been created since the last onDestroy.
         */
        var startTimeMillis = 0L

        fun startForegroundService(context: Context) {
            val intent = Intent(context, ForegroundService::class.java)
            context.startForegroundService(intent)
        }

        fun stopService(context: Context) {
            // The delay keeps the service alive for at least 500 ms after onCreate. Example:
            // started 200 ms ago gives 300 ms, and started 800 ms ago gives -300, coerced to 0. A
            // startTimeMillis of 0 gives the full 500 ms.
            Handler(Looper.getMainLooper()).postDelayed({
                context.stopService(Intent(context, ForegroundService::class.java))
            },
            if (startTimeMillis == 0L) 500L
            else (500 - (System.currentTimeMillis() - startTimeMillis)).coerceAtLeast(0L))
        }

    }
}
