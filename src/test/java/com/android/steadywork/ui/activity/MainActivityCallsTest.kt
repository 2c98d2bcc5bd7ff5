package com.android.steadywork.ui.activity

import android.os.Looper
import com.android.steadywork.AppHost
import com.android.steadywork.ImPeer
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.data.model.enums.CallStatusType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity's call handlers, from the app's start, with the IM server acting for the others. */
@RunWith(RobolectricTestRunner::class)
class MainActivityCallsTest {
    private var host: AppHost? = null
    private val peers = ArrayList<ImPeer>()
    private val alice = "im-101-1"
    private val channel = "c-${System.nanoTime()}"

    @After
    fun tearDown() {
        // A live call makes MainActivity's onDestroy end the process: the call ends first.
        GroupVoiceCallManger.getInstance().destroy()
        eventViewModel.callPhoneStatus.value = CallStatusType.NOTHING.type
        shadowOf(Looper.getMainLooper()).idle()
        peers.forEach { it.closeBlocking() }
        host?.stop()
    }

    private fun openMain(): MainActivity {
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = AppHost().also { host = it }.launch()
        h.signIn("alice", "alice123")
        val main = { h.controllers.map { it.get() }.lastOrNull { it is MainActivity } as MainActivity? }
        assertTrue(h.runUntil(15.0) { main() != null })
        assertTrue(h.runUntil { eventViewModel.contactLoadCompletedEvent.value == true && com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        return main()!!
    }

    private fun peer(imUserId: String) = ImPeer(host!!.server, imUserId).also { peers += it }

    private fun status() = eventViewModel.callPhoneStatus.value

    private fun ringing() = host!!.runUntil { host!!.current is GroupVoiceCallActivity && status() == CallStatusType.CALL_IN.type }

    @Test
    fun aContactsCallRingsABusyLineAnswers105AndTheDeclineReachesTheCaller() {
        openMain()
        val bob = peer("im-101-2")
        bob.signal(0, alice, channel)
        assertTrue(ringing())
        assertEquals(channel, GroupVoiceCallManger.getInstance().channel)
        assertEquals(alice, GroupVoiceCallManger.getInstance().myImUserId)
        val chen = peer("im-101-3")
        chen.signal(0, alice, "c-chen")
        assertTrue(host!!.runUntil { chen.types() == listOf(105) })
        val screen = host!!.current as GroupVoiceCallActivity
        screen.mDatabind.btnHangUp.performClick()
        assertTrue(host!!.runUntil { bob.types() == listOf(1) && screen.isFinishing })
        assertEquals(null, GroupVoiceCallManger.getInstance().channel)
    }
}
