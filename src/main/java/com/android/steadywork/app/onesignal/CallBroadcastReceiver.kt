package com.android.steadywork.app.onesignal

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.data.model.enums.CallStatusType

/**
 * The buttons of the incoming call notification and screen. "action_decline": the ringing call is
 * rejected with what GroupVoiceCallManger knows of it, and its ringing stops.
 */
class CallBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_DECLINE) return
        MediaPlayerUtil.stopMusic()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(CALL_NOTIFICATION_ID)
        val manager = GroupVoiceCallManger.getInstance()
        if (!manager.channel.isNullOrEmpty() && manager.myImUserId.isNotEmpty()) {
            manager.handlerVoice(3, manager.myImUserId)
        }
        manager.cleanChannel()
        eventViewModel.callPhoneStatus.value = CallStatusType.NOTHING.type
    }

    companion object {
        const val ACTION_DECLINE = "action_decline"

        /** The incoming call notification's id. */
        private const val CALL_NOTIFICATION_ID = 1231
    }
}
