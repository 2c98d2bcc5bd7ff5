package com.android.steadywork.app.service

import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.telecom.TelecomManager
import com.android.steadywork.AppHost
import com.android.steadywork.ImPeer
import com.android.steadywork.endCall
import com.android.steadywork.openAsAlice
import com.android.steadywork.R
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.onesignal.CallBroadcastReceiver
import com.android.steadywork.app.onesignal.CallInAction
import com.android.steadywork.app.telecom.CallTelecomHelper
import com.android.steadywork.app.telecom.IncomingCallActivity
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.ui.activity.GroupVoiceCallActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelecomManager

/** Call pushes, from the app's start: the notification or the Telecom call and incoming call screen. */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private var host: AppHost? = null
    private val peers = ArrayList<ImPeer>()
    private val alice = "im-101-1"
    private val channel = "p-${System.nanoTime()}"
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        endCall()
        peers.forEach { it.closeBlocking() }
        host?.stop()
    }

    /** Alice signed in with her app in the background, and a call from bob waiting on the IM server. */
    private fun callWhileAway(): ImPeer {
        val h = AppHost().also { host = it }.openAsAlice()
        h.controllers.forEach { it.pause().stop() }
        val bob = ImPeer(h.server, "im-101-2").also { peers += it }
        bob.signal(0, alice, channel)
        assertTrue(h.runUntil { h.server.im().callRecords().any { it["channelName"].asString == channel } })
        return bob
    }

    private fun push(type: Int) {
        val data = Bundle().apply {
            putString("PushType", type.toString())
            putString(CallTelecomHelper.EXTRA_GROUP_ID, channel)
            putString(CallTelecomHelper.EXTRA_MY_IM_USER_ID, alice)
            putString(CallTelecomHelper.EXTRA_FROM_IM_USER_ID, "im-101-2")
            putString(CallTelecomHelper.EXTRA_SHOW_NAME, "Bob Lim")
            putString(CallTelecomHelper.EXTRA_CONTENT, "Voice call")
            putString(CallTelecomHelper.EXTRA_BUSINESS_ID, "steady_message_voicecall")
        }
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1231)

    @Test
    fun onAnOpenScreenTheCallNotificationDeclinesToTheCallerAndACancelRemovesIt() {
        val bob = callWhileAway()
        push(2)
        val shown = notification()!!
        assertEquals(R.layout.layout_call_in_notification, shown.contentView.layoutId)
        assertEquals(R.layout.layout_call_in_big_notification, shown.bigContentView.layoutId)
        val accept = shadowOf(shown.contentIntent).savedIntent
        assertEquals(channel, CallInAction.fromAcceptIntent(accept)!!.groupId)
        PendingIntent.getBroadcast(app, 0, Intent(app, CallBroadcastReceiver::class.java).setAction(CallBroadcastReceiver.ACTION_DECLINE),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)!!.send()
        assertTrue(host!!.runUntil { bob.types() == listOf(1) })
        assertNull(notification())

        push(2)
        assertNotNull(notification())
        push(3)
        assertNull(notification())
        assertNull(GroupVoiceCallManger.getInstance().channel)
    }

    @Test
    fun onALockedScreenTheTelecomCallAndIncomingScreenOpenACancelClosesThemAndTheAcceptAnswersTheCall() {
        val bob = callWhileAway()
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_OWN_CALLS)
        val telecom = shadowOf(app.getSystemService(TelecomManager::class.java))
        telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL)
        val h = host!!
        push(2)
        assertTrue(h.runUntil { h.current is IncomingCallActivity })
        val cancelled = h.current
        assertNotNull(CallTelecomHelper.getActiveConnection())
        push(3)
        assertTrue(h.runUntil { cancelled.isFinishing && CallTelecomHelper.getActiveConnection() == null })
        push(2)
        assertTrue(h.runUntil { h.current is IncomingCallActivity && h.current !== cancelled })
        assertEquals(2, telecom.allIncomingCalls.size)
        assertNull(notification())
        h.current.findViewById<android.view.View>(R.id.btn_accept).performClick()
        // The accept asked to dismiss the keyguard: the user unlocks.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(false)
        assertTrue(h.runUntil(20.0) { bob.types() == listOf(3) })
        assertEquals(CallStatusType.CALLING.type, eventViewModel.callPhoneStatus.value)
        assertTrue((h.controllers.last { it.get() is GroupVoiceCallActivity }.get()).intent.getBooleanExtra("autoAnswer", false))
    }
}
