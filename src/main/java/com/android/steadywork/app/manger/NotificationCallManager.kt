/*
 * Turns a call push into the ringing call and ends it again when the push cancels it. For an
 * incoming call, the channel, the caller and CallManager.mBusinessID are stored in the
 * GroupVoiceCallManger singleton before any UI is shown. On a locked or dark screen the call then
 * goes to CallTelecomHelper; otherwise it is posted as a high-priority notification and a ringtone
 * plays. A cancel push acts only when its group id matches the stored channel, and it removes the
 * notification by the shared id 1231.
 */
package com.android.steadywork.app.manger

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.onesignal.CallBroadcastReceiver
import com.android.steadywork.app.onesignal.CallInAction
import com.android.steadywork.app.telecom.CallTelecomHelper
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.activity.SplashActivity
import org.json.JSONObject

/** Call notifications: whether a call must ring through a notification rather than a screen. */
object NotificationCallManager {

    /** PushType of a call push: a call comes in; the call was cancelled. */
    const val PUSH_TYPE_CALL_IN = 2
    const val PUSH_TYPE_CALL_CANCEL = 3

    /** The incoming call notification's id. */
    const val CALL_NOTIFICATION_ID = 1231
    /**
     * Creating this channel again on each push is harmless: the platform keeps an existing channel
     * and does not raise or lower its importance.
     */
    private const val CHANNEL_ID = "SteadyCallIn"

    /** The screen is off, or the device is locked. */
    fun isScreenOffOrLocked(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The screen can be on while the keyguard is locked, so either condition alone sends the
        // call to the Telecom path.
        return !powerManager.isInteractive || keyguardManager.isKeyguardLocked
    }

    /**
     * A call push (payload: PushType and the call's CallTelecomHelper.EXTRA_* keys). A call in
     * becomes the ringing call: on a locked or dark screen through Telecom and the incoming call
     * screen, else as notification 1231 whose buttons accept or decline it. A cancel of the
     * ringing call ends its screen, notification and ring.
     */
    fun setCallNotificationUI(context: Context, payload: JSONObject) {
        val groupId = payload.optString(CallTelecomHelper.EXTRA_GROUP_ID)
        val manager = GroupVoiceCallManger.getInstance()
        when (payload.optInt("PushType")) {
            PUSH_TYPE_CALL_IN -> {
                // The push is dropped without any reply when it has no group id or the user is
                // already in a call; checkIsCalling(false) shows no toast here.
                if (groupId.isEmpty() || CallManager.checkIsCalling(false)) return
                val myImUserId = payload.optString(CallTelecomHelper.EXTRA_MY_IM_USER_ID)
                val fromImUserId = payload.optString(CallTelecomHelper.EXTRA_FROM_IM_USER_ID)
                val showName = payload.optString(CallTelecomHelper.EXTRA_SHOW_NAME)
                val content = payload.optString(CallTelecomHelper.EXTRA_CONTENT)
                val businessId = payload.optString(CallTelecomHelper.EXTRA_BUSINESS_ID)
                // The channel is stored before either path so that the cancel branch below, and
                // the accept and decline handlers, find this call.
                manager.setChannel(groupId, myImUserId)
                manager.fromImUserId = fromImUserId
                CallManager.mBusinessID = businessId
                // The Telecom path returns early, so on a locked screen no notification is posted
                // and no ringtone is started here.
                if (isScreenOffOrLocked(context)) {
                    CallTelecomHelper.startIncomingCall(context, groupId, myImUserId, fromImUserId, showName, content,
                        businessId, payload.optBoolean(CallTelecomHelper.EXTRA_IS_GROUP))
                    return
                }
                // A logged-in user goes straight to MainActivity; anyone else goes through
                // SplashActivity, and the accept extras travel with either intent.
                val accept = Intent(context, if (appViewModel.loginStatus.value == true) MainActivity::class.java else SplashActivity::class.java)
                CallInAction.fillAcceptIntent(accept, businessId, groupId, myImUserId, fromImUserId)
                accept.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // With request code 0 and FLAG_UPDATE_CURRENT, a later push reuses this
                // PendingIntent and replaces its extras, so only the newest call's accept data
                // remains.
                val acceptIntent = PendingIntent.getActivity(context, 0, accept,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val declineIntent = PendingIntent.getBroadcast(context, 0,
                    Intent(context, CallBroadcastReceiver::class.java).setAction(CallBroadcastReceiver.ACTION_DECLINE),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val small = RemoteViews(context.packageName, R.layout.layout_call_in_notification).apply {
                    setTextViewText(R.id.notification_title, showName)
                    setTextViewText(R.id.notification_content, content)
                    setOnClickPendingIntent(R.id.accept_icon, acceptIntent)
                    setOnClickPendingIntent(R.id.decline_icon, declineIntent)
                }
                // The big layout carries the same texts and intents as the small one, but under
                // its own button ids.
                val big = RemoteViews(context.packageName, R.layout.layout_call_in_big_notification).apply {
                    setTextViewText(R.id.notification_title, showName)
                    setTextViewText(R.id.notification_content, content)
                    setOnClickPendingIntent(R.id.accept_btn, acceptIntent)
                    setOnClickPendingIntent(R.id.decline_btn, declineIntent)
                }
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.call_notification_channel), NotificationManager.IMPORTANCE_HIGH))
                // The notification is ongoing, so the user cannot swipe it away; the cancel push
                // removes it by the same id.
                notificationManager.notify(CALL_NOTIFICATION_ID, NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.notif_smallicon)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setCustomContentView(small)
                    .setCustomBigContentView(big)
                    .setContentIntent(acceptIntent)
                    .build())
                MediaPlayerUtil.playMusic(MediaPlayerUtil.isAllowNotification(), true, R.raw.ringtone_call_calling,
                    MediaPlayerUtil.isAllowNotification(), true)
            }

            PUSH_TYPE_CALL_CANCEL -> {
                // A cancel for another channel, or one that arrives after the channel was already
                // cleared, changes nothing.
                if (groupId != manager.channel) return
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(CALL_NOTIFICATION_ID)
                CallTelecomHelper.endIncomingCall(context)
                MediaPlayerUtil.stopMusic()
                // Clearing the channel makes CallManager.mChannel empty, so this channel no longer
                // counts as a call in checkIsCalling and the next incoming push is not dropped
                // because of it.
                manager.cleanChannel()
            }
        }
    }
}
