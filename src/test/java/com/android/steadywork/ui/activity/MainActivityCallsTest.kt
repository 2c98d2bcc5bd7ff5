/*
 * Runs MainActivity's handling of one-to-one voice calls, group calls and meeting calls against a
 * local IM server, with ImPeer connections sending call signals as the other users and reading
 * back what they receive. Each test first calls openMain, which starts an AppHost signed in as
 * alice; peer() and every helper dereference host, so they only work after that. screen, ringing
 * and idle read the open GroupVoiceCallActivity, the shared eventViewModel call status and the
 * GroupVoiceCallManger singleton, so each assertion waits on all three together. tearDown calls
 * endCall, then closes every peer, then stops the host.
 */
package com.android.steadywork.ui.activity

import com.android.steadywork.AppHost
import com.android.steadywork.ImPeer
import com.android.steadywork.endCall
import com.android.steadywork.openAsAlice
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.service.ForegroundService
import com.android.steadywork.app.service.MeetingForegroundService
import com.meeting.manager.ConferenceController
import com.meeting.ui.activity.MeetCallReminderActivity
import com.meeting.viewmodel.request.RequestMeetingJoinModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.data.model.enums.CallStatusType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.Shadows.shadowOf

/** MainActivity's call handlers, from the app's start, with the IM server acting for the others. */
@RunWith(RobolectricTestRunner::class)
class MainActivityCallsTest {
    /**
     * Set inside openMain before the app finishes opening, so tearDown can stop the host even when
     * opening throws.
     */
    private var host: AppHost? = null
    /**
     * Every peer made through peer() is added here so tearDown can close its connection.
     */
    private val peers = ArrayList<ImPeer>()
    private val alice = "im-101-1"
    /**
     * nanoTime gives each test instance its own channel name, and the server call-record lookups
     * below filter on it.
     */
    private val channel = "c-${System.nanoTime()}"

    @After
    fun tearDown() {
        endCall()
        peers.forEach { it.closeBlocking() }
        host?.stop()
    }

    /**
     * Stores the new host before openAsAlice runs, then returns the last MainActivity among the
     * host's activity controllers.
     */
    private fun openMain(): MainActivity =
        AppHost().also { host = it }.openAsAlice().controllers.map { it.get() }.last { it is MainActivity } as MainActivity

    /**
     * Needs openMain first because of host!!; registers the peer for closing in tearDown.
     */
    private fun peer(imUserId: String) = ImPeer(host!!.server, imUserId).also { peers += it }

    private fun status() = eventViewModel.callPhoneStatus.value

    /** The call screen open and not closing, if any. */
    private fun screen() = host!!.controllers.map { it.get() }.lastOrNull { it is GroupVoiceCallActivity && !it.isFinishing } as GroupVoiceCallActivity?

    private fun ringing() = host!!.runUntil { screen() != null && status() == CallStatusType.CALL_IN.type }

    /**
     * Idle needs all three: no live call screen, status NOTHING and no channel left on the
     * manager, so a call that closed its screen but kept the manager's channel still fails.
     */
    private fun idle() = host!!.runUntil {
        screen() == null && status() == CallStatusType.NOTHING.type && GroupVoiceCallManger.getInstance().channel == null
    }

    @Test
    fun aContactsCallRingsABusyLineAnswers105AndTheDeclineReachesTheCaller() {
        openMain()
        val bob = peer("im-101-2")
        bob.signal(0, alice, channel)
        assertTrue(ringing())
        // The manager takes the caller's channel and alice's IM id as soon as the call rings.
        assertEquals(channel, GroupVoiceCallManger.getInstance().channel)
        assertEquals(alice, GroupVoiceCallManger.getInstance().myImUserId)
        val chen = peer("im-101-3")
        chen.signal(0, alice, "c-chen")
        // types() lists the signal types this peer has received so far, in order; a list of
        // exactly one entry shows Chen got nothing else.
        assertTrue(host!!.runUntil { chen.types() == listOf(105) })
        screen()!!.mDatabind.btnHangUp.performClick()
        assertTrue(host!!.runUntil { bob.types() == listOf(1) })
        assertTrue(idle())
    }

    @Test
    fun anUnknownCallerIsHungUpWithReasonOne() {
        openMain()
        peer("im-101-9").signal(0, alice, channel)
        val record = { host!!.server.im().callRecords().firstOrNull { it["userId"].asString == alice && it["channelName"].asString == channel } }
        assertTrue(host!!.runUntil { record() != null })
        assertEquals(1, record()!!["reasonType"].asInt)
        // No record on this channel carries a receiverId.
        assertTrue(host!!.server.im().callRecords().none { it.has("receiverId") && it["channelName"].asString == channel })
        assertEquals(null, screen())
    }

    @Test
    fun aCancelAnAnswerOrDeclineOnTheOtherDeviceAndAJoinEndTheRingingAndTheNextCallRings() {
        openMain()
        val bob = peer("im-101-2")
        val otherDevice = peer(alice)
        // Four ways to end a ringing call, in test-name order: Bob cancels (1), alice's other
        // device answers (3) or declines (1) towards Bob, and Bob sends 104.
        val ends = listOf<(String) -> Unit>(
            { bob.signal(1, alice, it) },
            { otherDevice.signal(3, bob.imUserId, it) },
            { otherDevice.signal(1, bob.imUserId, it) },
            { bob.signal(104, alice, it) },
        )
        // Each round rings on a fresh channel suffixed with its index and must reach idle before
        // the next round starts, so every later round also shows that the next call rings.
        ends.forEachIndexed { i, end ->
            bob.signal(0, alice, "$channel-$i")
            assertTrue("call $i rings", ringing())
            end("$channel-$i")
            assertTrue("call $i ends", idle())
        }
    }

    @Test
    fun answeringJoinsTheCallUnderTheForegroundServiceAndANetworkComingBackRejoinsIt() {
        openMain()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val bob = peer("im-101-2")
        bob.signal(0, alice, channel)
        assertTrue(ringing())
        screen()!!.mDatabind.btnAnswer.performClick()
        assertTrue(host!!.runUntil { bob.types() == listOf(3) })
        assertEquals(CallStatusType.CALLING.type, status())
        val started = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(ForegroundService::class.java, started).create().get()
        assertEquals(123, shadowOf(service).lastForegroundNotificationId)

        val manager = GroupVoiceCallManger.getInstance()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        // Iterates over a copy of the registered callbacks, so the set can change while the
        // callbacks run.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(network) }
        // Checked with no runUntil, so the uid has to be cleared inside the onLost callback
        // itself.
        assertEquals(0, manager.myUid)
        assertTrue(host!!.runUntil { appViewModel.networkConnectStatus.value == false })
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onCapabilitiesChanged(network, internet) }
        // A nonzero uid after the capabilities change shows the call was joined again.
        assertTrue(host!!.runUntil { manager.myUid != 0 && appViewModel.networkConnectStatus.value == true })

        screen()!!.mDatabind.btnHangUp.performClick()
        assertTrue(host!!.runUntil { bob.types() == listOf(3, 1) && idle() })
        assertTrue(host!!.runUntil { shadowOf(app).nextStoppedService?.component?.className == ForegroundService::class.java.name })
    }

    /**
     * Pushes an IM event of the given name to alice. The groupId is also the channelName inside
     * messageContent, the sender is im-101-2 and the listed member is im-101-3. messageContent is
     * itself a JSON string, hence the doubled escaping.
     */
    private fun groupCall(event: String, groupId: String) = host!!.server.im().pushEvent(alice, event,
        "{\"noticeType\":13,\"groupId\":\"$groupId\",\"fromId\":\"im-101-2\",\"timeStamp\":${System.currentTimeMillis()}," +
            "\"messageContent\":\"{\\\"channelName\\\":\\\"$groupId\\\",\\\"channelType\\\":3}\"," +
            "\"extendValue\":{\"operatorNickName\":\"Bob Lim\"},\"userInfos\":[{\"userId\":\"im-101-3\"}]}")

    @Test
    fun aGroupCallOpensWithItsMembersEndsWithTheHangUpToneRefusesASecondAndRingsAgainLater() {
        openMain()
        val manager = GroupVoiceCallManger.getInstance()
        groupCall("groupCallIn", "g-101-sales")
        assertTrue(ringing())
        assertEquals("g-101-sales", manager.channel)
        // The caller must already be known as a member of the group in tenant 101 when the call
        // rings.
        assertTrue(com.android.steadywork.app.manger.GroupMemberManager.searchByGroupIdAndImUserId("g-101-sales", "im-101-2", 101) != null)
        groupCall("groupCallIn", "g-101-all")
        val refusal = { host!!.server.im().callRecords().firstOrNull { it["userId"].asString == alice && it["channelName"].asString == "g-101-all" } }
        assertTrue(host!!.runUntil { refusal() != null })
        assertEquals(3, refusal()!!["status"].asInt)
        assertEquals(1, refusal()!!["reasonType"].asInt)
        groupCall("groupCallEnd", "g-101-sales")
        assertTrue(idle())
        // Waits for the manager to stop handling the ended call before the same group calls again.
        assertTrue(host!!.runUntil { !manager.isCallHandling })
        groupCall("groupCallIn", "g-101-sales")
        assertTrue(ringing())
    }

    @Test
    fun aMeetingCallOpensTheReminderWhoseJoinHoldsTheMeetingServiceAndABusyLineAnswersBusy() {
        val main = openMain()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val im = host!!.server.im()
        im.addConversation(alice, "{\"groupID\":\"m-1\",\"tenantId\":101,\"groupName\":\"88001234\",\"groupType\":2}")
        val meetingCall = "{\"groupId\":\"m-1\",\"extendValue\":{\"operatorNickName\":\"Bob Lim\"}}"
        im.pushEvent(alice, "meetingCallIn", meetingCall)
        assertTrue(host!!.runUntil { host!!.current is MeetCallReminderActivity })
        assertTrue("Meeting No. 88001234" in host!!.screenTexts())
        // The reminder screen must hold exactly one Button; single() fails otherwise.
        val join = host!!.views(host!!.current.window.decorView).filterIsInstance<android.widget.Button>().single()
        join.performClick()
        assertEquals("88001234", ConferenceController.getInstance().roomState.meetingId.get())
        assertEquals(MeetingForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        im.pushEvent(alice, "meetingCallEnd", meetingCall)
        join.performClick()
        assertEquals("", ConferenceController.getInstance().roomState.meetingId.get())
        assertTrue(host!!.runUntil { shadowOf(app).nextStoppedService?.component?.className == MeetingForegroundService::class.java.name })

        peer("im-101-2").signal(0, alice, channel)
        assertTrue(ringing())
        val reminders = host!!.controllers.count { it.get() is MeetCallReminderActivity }
        im.pushEvent(alice, "meetingCallIn", meetingCall)
        // ViewModelProvider scoped to main returns the same RequestMeetingJoinModel instance the
        // activity uses, so its lookup result can be watched.
        val lookUp = androidx.lifecycle.ViewModelProvider(main)[RequestMeetingJoinModel::class.java].simpleInfoResult
        assertTrue(host!!.runUntil { lookUp.value is me.hgj.jetpackmvvm.state.ResultState.Error })
        assertEquals(reminders, host!!.controllers.count { it.get() is MeetCallReminderActivity })
    }

    @Test
    fun aCallWaitingOnTheServerRingsOnResumeAndTheAcceptActionOpensItAnswered() {
        val main = openMain()
        val h = host!!
        val bob = peer("im-101-2")
        val controller = h.controllers.last { it.get() === main }
        h.controllers.forEach { it.pause().stop() }
        bob.signal(0, alice, channel)
        // Waits until the server holds the call and main is not in the middle of a call-status
        // fetch, so the fetch on resume is what finds it.
        assertTrue(h.runUntil { h.server.im().callRecords().any { it["channelName"].asString == channel } && !main.isUserCallStatusGetting })
        controller.restart().resume()
        assertTrue(ringing())
        screen()!!.mDatabind.btnHangUp.performClick()
        assertTrue(idle())

        // The first call's screen is taken to destroyed so it plays no part in the second call.
        h.controllers.last { it.get() is GroupVoiceCallActivity }.pause().stop().destroy()
        controller.pause().stop()
        bob.signal(0, alice, "$channel-2")
        assertTrue(h.runUntil { h.server.im().callRecords().any { it["channelName"].asString == "$channel-2" } && !main.isUserCallStatusGetting })
        val accept = android.content.Intent(main, MainActivity::class.java)
        com.android.steadywork.app.onesignal.CallInAction.fillAcceptIntent(accept, "steady_message_voicecall", "$channel-2", alice, bob.imUserId)
        controller.newIntent(accept).restart().resume()
        assertTrue(h.runUntil { bob.types() == listOf(1, 3) })
        assertEquals(CallStatusType.CALLING.type, status())
        assertEquals(true, screen()!!.intent.getBooleanExtra("autoAnswer", false))
    }

    @Test
    fun theRingingScreenNamesTheCallerAsAContact() {
        openMain()
        peer("im-101-2").signal(0, alice, channel)
        assertTrue(ringing())
        val texts = host!!.screenTexts()
        assertTrue(texts.toString(), "Bob Lim" in texts && texts.none { "im-101-2" in it || "myTenantId" in it })
    }

    @Test
    fun aCallCheckAnsweredWhileTheAppIsAwayLetsALaterAcceptedCallOpen() {
        val main = openMain()
        val h = host!!
        val controller = h.controllers.last { it.get() === main }
        assertTrue(h.runUntil { !main.isUserCallStatusGetting })
        h.controllers.forEach { it.pause().stop() }
        controller.restart().resume()
        val looper = shadowOf(android.os.Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        // Runs the main looper one task at a time, sleeping only when it is idle, so the loop
        // stops as soon as the check starts and before it can complete; it gives up after 10 s.
        while (!main.isUserCallStatusGetting && System.currentTimeMillis() < end) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        assertTrue(main.isUserCallStatusGetting)
        controller.pause().stop()
        // Lets the pending check finish while main is stopped.
        h.runUntil(3.0)
        val chen = peer("im-101-3")
        chen.signal(0, alice, channel)
        assertTrue(h.runUntil { h.server.im().callRecords().any { it["channelName"].asString == channel } })
        val accept = android.content.Intent(main, MainActivity::class.java)
        com.android.steadywork.app.onesignal.CallInAction.fillAcceptIntent(accept, "steady_message_voicecall", channel, alice, chen.imUserId)
        controller.newIntent(accept).restart().resume()
        assertTrue(h.runUntil { chen.types() == listOf(3) && screen() != null })
    }
}
