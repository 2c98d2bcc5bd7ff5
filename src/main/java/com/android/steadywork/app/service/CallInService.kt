/*
 * A bindable Service whose MyBinder hands bound clients the running instance, so they can call it
 * directly. Each start command runs setForeground() before returning whatever the base Service
 * returns. Its base context is passed through LanguageUtils.attachBaseContext before being attached.
 */
package com.android.steadywork.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.widget.RemoteViews
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.blankj.utilcode.util.LanguageUtils

class CallInService:Service() {

    /**
     * An inner class so that getService() can reach and return the enclosing service instance.
     */
    inner class MyBinder() :Binder() {
        fun getService():CallInService {
            return this@CallInService
        }
    }

    /**
     * A new binder is made for each bind call, but every one of them returns the same service.
     */
    override fun onBind(intent: Intent): MyBinder = MyBinder()

    private fun setForeground() {
        // 本地函数已定义，但当前未被调用
        fun createCallInNotification() {

            // 创建通知管理器
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // 创建通知渠道
            val channelId = "channel_id"
            // Fixed channel id and name; calling createNotificationChannel again with an existing
            // id does not add a second channel.
            val channelName = "channel_name"
            val importance =
                NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(
                channelId,
                channelName,
                importance
            )
            // On Android 8.0 and later, a channel must exist before a notification naming it can
            // be posted.
            notificationManager.createNotificationChannel(channel)

            // 构建通知
            val builder =
                Notification.Builder(App.instance, channelId)

            // 构建通知视图
            val notificationLayout = RemoteViews(
                packageName,
                R.layout.layout_call_in_notification
            )

            // Fills the custom view's text field from the fixed literal before the view is
            // attached to the builder.
            notificationLayout.setTextViewText(
                R.id.notification_content,
                "aaaaaa"
            )

            // 设置通知视图
            builder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setContent(notificationLayout) // 设置自定义通知视图
                .build()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        setForeground()
        return super.onStartCommand(
            intent,
            flags,
            startId
        )
    }
}
