package com.android.steadywork.app.receiver

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.steadywork.AppHost
import com.android.steadywork.ImPeer
import com.android.steadywork.endCall
import com.android.steadywork.openAsAlice
import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.ui.activity.GroupVoiceCallActivity
import com.android.steadywork.ui.activity.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The network going and coming back, as the app's receivers and its screens hear of it. */
@RunWith(RobolectricTestRunner::class)
class NetworkStateReceiverTest {
    private var host: AppHost? = null
    private var bob: ImPeer? = null
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    private val online = connectivity.activeNetworkInfo

    init {
        // The device's network reaches the internet.
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    @After
    fun tearDown() {
        endCall()
        bob?.closeBlocking()
        host?.stop()
    }

    /** The device's network goes (null) or comes back, and it says so. */
    private fun network(info: android.net.NetworkInfo?) {
        shadowOf(connectivity).setActiveNetworkInfo(info)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aCallThatLostItsChannelRejoinsWhenTheNetworkComesBack() {
        val h = AppHost().also { host = it }.openAsAlice()
        bob = ImPeer(h.server, "im-101-2").apply { signal(0, "im-101-1", "n-${System.nanoTime()}") }
        assertTrue(h.runUntil { h.current is GroupVoiceCallActivity })
        (h.current as GroupVoiceCallActivity).mDatabind.btnAnswer.performClick()
        val manager = GroupVoiceCallManger.getInstance()
        assertEquals(CallStatusType.CALLING.type, manager.callPhoneStatus)

        val lost = connectivity.activeNetwork!!
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(lost) }
        network(null)
        assertEquals(false, appViewModel.networkConnectStatus.value)
        assertEquals(0, manager.myUid)
        network(online)
        assertEquals(true, appViewModel.networkConnectStatus.value)
        assertTrue(manager.myUid != 0)
    }

    @Test
    fun theSplashOffersRetryWhileTheNetworkIsGoneAndRetriesWhenItIsBack() {
        val h = AppHost().also { host = it }.launch()
        network(null)
        assertTrue(h.runUntil { h.latestDialog() is MaterialDialog })
        (h.latestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        val retry = h.current.findViewById<View>(R.id.btn_retry)
        assertTrue(h.runUntil(20.0) { retry.visibility == View.VISIBLE })
        network(online)
        retry.performClick()
        assertTrue(h.runUntil(20.0) { h.current is LoginActivity })
    }
}
