/*
 * Covers MainActivity's behaviour outside calls, run against the AppHost's local server. The areas
 * are the drawer and switching company, reminder and update dialogs, watermarks, intents from
 * pushes, schemes and shares, IM server events, and the wide-screen layout. openMain builds a host
 * whose server data can first be edited through a callback, launches it with an optional intent
 * and signs in as alice. It then waits for MainActivity and lets startup work run on before
 * returning. Most assertions poll shared state in appViewModel, eventViewModel, CacheUtil or SDK
 * singletons through runUntil. tearDown only stops the host.
 */
package com.android.steadywork.ui.activity

import com.android.steadywork.AppHost
import com.android.steadywork.R
import android.view.View
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.fragment.MainFragment
import com.android.steadywork.ui.fragment.PadMainFragment
import com.android.steadywork.ui.fragment.me.SettingFragment
import com.android.steadywork.ui.fragment.pc.PcLoginListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var host: AppHost? = null

    @After
    fun tearDown() {
        host?.stop()
    }

    /**
     * edit receives a java.io.File and is handed to AppHost; tests use it to rewrite the server's
     * JSON fixtures before launch.
     */
    private fun openMain(intent: android.content.Intent? = null, edit: (java.io.File) -> Unit = {}): MainActivity {
        // Stored before launch, so the app starts with the privacy agreement already accepted.
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = AppHost(edit).also { host = it }.launch(intent)
        h.signIn("alice", "alice123")
        val main = { h.controllers.map { it.get() }.lastOrNull { it is MainActivity } as MainActivity? }
        // Sign-in can take a while, so this waits up to 15.0 for a MainActivity among the host's
        // controllers.
        assertTrue(h.runUntil(15.0) { main() != null })
        // No condition: the host runs for a further 1.0 so startup work settles before the test
        // acts.
        h.runUntil(1.0)
        return main()!!
    }

    @Test
    fun phoneShowsMainFragmentAndTheDrawerWithUserAndCompaniesAboveTenantZero() {
        val main = openMain { data ->
            val companies = java.io.File(data, "companies.json")
            // replaceFirst on the first "[" puts the new object at the head of the array, keeping
            // the rest valid JSON.
            companies.writeText(companies.readText().replaceFirst("[", "[{\"tenantId\": 0, \"name\": \"Personal\", \"createTime\": 1, \"apps\": []},"))
            val members = java.io.File(data, "members.json")
            members.writeText(members.readText().replaceFirst("[", "[{\"tenantId\": 0, \"steadyWorkId\": \"sw1001\", \"steadyWorkUserId\": \"0-1\", \"imUserId\": \"im-0-1\", \"nickName\": \"Alice\"},"))
        }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is MainFragment)
        val companies = main.mDatabind.recyclerView
        assertTrue(host!!.runUntil { appViewModel.enterpriseList.value?.size == 3 })
        assertEquals(2, companies.adapter!!.itemCount)
        assertEquals("Alice Tan", main.mDatabind.tvNickName.text.toString())
    }

    @Test
    fun drawerOpensRefreshesAndSwitchesCompany() {
        val main = openMain()
        val h = host!!
        eventViewModel.mainDrawerOpenEvent.value = true
        assertTrue(h.runUntil { main.mDatabind.pcLogo.visibility == View.VISIBLE })
        assertTrue(main.mDatabind.drawerLayout.isOpen)
        assertEquals(View.VISIBLE to "Sales Manager", main.mDatabind.tvPosition.run { visibility to text.toString() })
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(h.runUntil { !main.mDatabind.drawerLayout.isOpen })
        assertTrue(!main.isFinishing)
        eventViewModel.mainDrawerLockEvent.value = true
        assertEquals(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            main.mDatabind.drawerLayout.getDrawerLockMode(androidx.core.view.GravityCompat.START))
        // Re-resolves the newest MainActivity on each call, since a company switch can replace it
        // with a new instance.
        val mailTab = {
            val now = h.controllers.map { it.get() }.last { it is MainActivity } as MainActivity
            now.supportFragmentManager.findFragmentById(R.id.fragment_container)?.view?.findViewById<View>(R.id.tv_tab_mail)
        }
        assertEquals(View.GONE, mailTab()!!.visibility)
        val adapter = main.mDatabind.recyclerView.adapter as com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
        // Row position of tenant 102 in the adapter's data; indexOfFirst returns -1 if it is
        // missing, and the null view holder then fails the test.
        val other = adapter.data.indexOfFirst { it.tenantId == 102 }
        main.mDatabind.recyclerView.findViewHolderForAdapterPosition(other)!!.itemView.performClick()
        assertTrue(h.runUntil { appViewModel.currentTenantId.value == 102 })
        assertEquals(102, CacheUtil.getCurrentEnterprise()!!.tenantId)
        assertTrue(h.runUntil(15.0) { mailTab()?.visibility == View.VISIBLE })
    }

    @Test
    fun afterASwitchTheNewMainStartsWithItsDrawerClosedAndBackClosesItAgain() {
        val main = openMain()
        val h = host!!
        eventViewModel.mainDrawerOpenEvent.value = true
        assertTrue(h.runUntil { main.mDatabind.drawerLayout.isOpen })
        val adapter = main.mDatabind.recyclerView.adapter as com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
        main.mDatabind.recyclerView.findViewHolderForAdapterPosition(adapter.data.indexOfFirst { it.tenantId == 102 })!!.itemView.performClick()
        val now = { h.controllers.map { it.get() }.last { it is MainActivity } as MainActivity }
        // The new instance must differ from the old one and have reached RESUMED; this waits up to
        // 15.0.
        assertTrue(h.runUntil(15.0) { now() !== main && now().lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED) })
        h.runUntil(1.0)
        val drawer = now().mDatabind.drawerLayout
        assertTrue(!drawer.isOpen)
        eventViewModel.mainDrawerOpenEvent.value = true
        assertTrue(h.runUntil { now().mDatabind.pcText.visibility == View.VISIBLE })
        now().onBackPressedDispatcher.onBackPressed()
        assertTrue(h.runUntil { !drawer.isOpen })
        assertTrue(!now().isFinishing)
    }

    @Test
    fun switchingDuringACallAsksFirst() {
        val main = openMain()
        eventViewModel.callPhoneStatus.value = com.android.steadywork.data.model.enums.CallStatusType.CALLING.type
        val adapter = main.mDatabind.recyclerView.adapter as com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
        // Runs the host briefly so the status change is handled before the click.
        host!!.runUntil(0.5)
        main.mDatabind.recyclerView.findViewHolderForAdapterPosition(adapter.data.indexOfFirst { it.tenantId == 102 })!!.itemView.performClick()
        val dialog = host!!.latestDialog() as com.afollestad.materialdialogs.MaterialDialog
        assertEquals(101, appViewModel.currentTenantId.value)
        dialog.getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick()
        assertTrue(host!!.runUntil { appViewModel.currentTenantId.value == 102 })
    }

    @Test
    fun acceptIntentTakesTheCallAndDestroyLetsGo() {
        val main = openMain()
        val accept = android.content.Intent(main, MainActivity::class.java)
        com.android.steadywork.app.onesignal.CallInAction.fillAcceptIntent(accept, "b1", "g-101-sales", "im-101-1", "im-101-2")
        val controller = host!!.controllers.last { it.get() === main }
        controller.newIntent(accept)
        assertEquals("b1", com.android.steadywork.app.App.callInAction!!.businessId)
        assertEquals("g-101-sales", com.android.steadywork.app.manger.GroupVoiceCallManger.getInstance().channel)
        controller.pause().stop().destroy()
        // Checked after destroy, so any leftover registration or observer from this activity fails
        // here.
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(main))
        assertTrue(!appViewModel.loginStatus.hasObservers() && !eventViewModel.callPhoneStatus.hasObservers())
    }

    @Test
    fun conversationsOfCompaniesLeftAreDeleted() {
        openMain()
        val conversations = com.im.imsdk.conversation.ConversationManager.getInstance().mapConversation
        host!!.server.im().addConversation("im-101-1", "{\"groupID\":\"g-999\",\"tenantId\":999,\"groupName\":\"Gone\",\"groupType\":1}")
        assertTrue(host!!.runUntil { conversations.values.any { it.groupID == "g-999" } })
        eventViewModel.mainDrawerOpenEvent.value = true
        assertTrue(host!!.runUntil { conversations.values.none { it.groupID == "g-999" } })
        assertTrue(conversations.values.any { it.groupID == "g-101-sales" })
    }

    @Test
    fun pcUnlockRequestOpensTheUnlockScreen() {
        openMain()
        // The push is sent only once the socket is up.
        assertTrue(host!!.runUntil { com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        host!!.server.im().pushEvent("im-101-1", "systemNotification",
            "{\"messageType\":8,\"content\":\"{\\\"deviceName\\\":\\\"ALICE-LAPTOP\\\",\\\"deviceId\\\":\\\"pc-1\\\"}\"}")
        assertTrue(host!!.runUntil { host!!.current is com.android.steadywork.ui.fragment.pc.PcToPhoneUnlockActivity })
        assertEquals("ALICE-LAPTOP", host!!.current.intent.getStringExtra("deviceName"))
    }

    @Test
    fun drawerButtonsOpenTheirScreens() {
        val main = openMain()
        val h = host!!
        main.mDatabind.ivSetting.performClick()
        assertTrue(h.runUntil { h.current is ContainerActivity })
        assertEquals(SettingFragment::class.java.canonicalName, h.current.intent.getStringExtra("fragmentName"))
        main.mDatabind.ivQrCode.performClick()
        assertTrue(h.runUntil { h.current is MyQRCodeActivity })
        main.mDatabind.clUserInfo.performClick()
        assertTrue(h.runUntil { h.current is com.android.steadywork.ui.activity.h5.WebH5Activity })
        main.mDatabind.ivHeader.performClick()
        assertTrue(h.runUntil { h.current is PreviewPictureActivity })
        main.mDatabind.pcText.performClick()
        assertTrue(h.runUntil { h.current.intent.getStringExtra("fragmentName") == PcLoginListFragment::class.java.canonicalName })
        assertTrue(h.runUntil { "Signed in on 1 PC" in h.screenTexts() })
    }

    @Test
    fun readySessionShowsRemindersAndTheCompanysWatermark() {
        val main = openMain()
        assertTrue(host!!.runUntil(5.0) { eventViewModel.showTodoReminderDialog.value == true })
        assertTrue(host!!.runUntil(5.0) { eventViewModel.showScheduleReminderDialog.value == true })
        assertEquals(1, appViewModel.todoReminderList.size)
        val time = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)
        val reminders = "To-do: Approve March expenses, due ${time.format(java.util.Date(1735779600000))}\n" +
            "Schedule: Weekly sales review, starts ${time.format(java.util.Date(1735693200000))}"
        assertTrue(host!!.runUntil { reminders in host!!.screenTexts() })
        (host!!.latestDialog() as com.afollestad.materialdialogs.MaterialDialog)
            .getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick()
        assertTrue(host!!.runUntil { host!!.latestDialog() == null })
        assertTrue(appViewModel.todoReminderList.isEmpty() && appViewModel.scheduleReminderList.isEmpty())
        assertEquals(false, eventViewModel.showTodoReminderDialog.value)
        val content = main.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertTrue(host!!.runUntil { content.findViewWithTag<View>("water_mark") != null })
    }

    @Test
    fun openedPushOpensItsChatOrTheMailTab() {
        val main = openMain(android.content.Intent(android.content.Intent.ACTION_MAIN)
            .putExtra("JMessageExtra", "{\"n_extras\":\"{\\\"pushType\\\":1,\\\"groupId\\\":\\\"g-101-sales\\\"}\"}"))
        val h = host!!
        assertTrue(h.runUntil { h.current is ChatActivity })
        assertEquals("g-101-sales", h.current.intent.getStringExtra("groupId"))
        assertEquals(null, com.android.steadywork.app.App.openedPushBean)
        assertTrue(h.runUntil { com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        // Removes the local conversation so the push opens a chat the device no longer lists.
        com.im.imsdk.v1.V2TIMManager.getConversationManager().deleteConversation("g-101-all", 101, false, null)
        org.greenrobot.eventbus.EventBus.getDefault().post(com.im.imsdk.push.PushBean().apply { pushType = 1; groupId = "g-101-all" })
        assertTrue(h.runUntil { h.current.intent.getStringExtra("groupId") == "g-101-all" })
        org.greenrobot.eventbus.EventBus.getDefault().post(com.im.imsdk.push.PushBean().apply { pushType = 9 })
        h.runUntil(0.5)
        assertEquals(1, eventViewModel.changeMainTabBarIndex.value)
        assertTrue(!main.isFinishing)
    }

    @Test
    fun aConversationNewToTheDeviceGetsItsGroupFromTheServer() {
        openMain()
        val sdk = com.im.imsdk.conversation.ConversationManager.getInstance()
        assertTrue(host!!.runUntil { sdk.getConversation("g-101-all", 101) != null })
        com.im.imsdk.v1.V2TIMManager.getConversationManager().deleteConversation("g-101-all", 101, false, null)
        host!!.server.im().addConversation("im-101-1", "{\"groupID\":\"g-101-all\",\"tenantId\":101,\"groupName\":\"\",\"groupType\":0}")
        assertTrue(host!!.runUntil { sdk.getConversation("g-101-all", 101)?.groupName == "Steady Trading" })
        assertEquals("Steady Trading", com.android.steadywork.app.manger.SGroupManager.getGroupInfo("g-101-all", 101)!!.groupName)
    }

    /**
     * EventBus subscriber that keeps the latest locationUnreadCount per group id; a concurrent map
     * because the posting thread may differ from the test thread that reads it.
     */
    class SyncEvents {
        val unread = java.util.concurrent.ConcurrentHashMap<String, Int>()

        @org.greenrobot.eventbus.Subscribe
        fun on(event: com.android.steadywork.data.model.bean.event.EventGroupConversationBean) {
            unread[event.conversationInfo.groupId] = event.conversationInfo.locationUnreadCount
        }
    }

    @Test
    fun aReconnectedSocketSyncsUnreadCountsAndAsksForCalls() {
        val main = openMain()
        val h = host!!
        // Starts from a connected socket with no call-status fetch running, so the fetch seen
        // later belongs to the reconnect.
        assertTrue(h.runUntil { appViewModel.imWebSocketConnectStatus.value == true && !main.isUserCallStatusGetting })
        val events = SyncEvents().also { org.greenrobot.eventbus.EventBus.getDefault().register(it) }
        h.server.im().addConversation("im-101-1", "{\"groupID\":\"g-101-sales\",\"tenantId\":101,\"groupName\":\"Sales team\",\"groupType\":1,\"unreadCount\":3}")
        h.server.im().connections.forEach { it.close() }
        assertTrue(h.runUntil { appViewModel.imWebSocketConnectStatus.value == false })
        assertTrue(h.runUntil(15.0) { events.unread["g-101-sales"] == 3 })
        assertTrue(h.runUntil { appViewModel.imWebSocketConnectStatus.value == true && main.isUserCallStatusGetting })
        org.greenrobot.eventbus.EventBus.getDefault().unregister(events)
    }

    @Test
    fun userChangesFromTheImServerUpdateTheContact() {
        openMain()
        val h = host!!
        assertTrue(h.runUntil { com.im.imsdk.socket.IMWebSocketClient.isAvailable && eventViewModel.contactLoadCompletedEvent.value == true })
        val loaded = appViewModel.getContactUserInfo("im-101-2", 101)
        h.server.im().pushEvent("im-101-1", "userChange", "{\"workStatus\":1,\"imUserId\":\"im-101-2\",\"tenantId\":101,\"userId\":\"101-2\"}")
        assertTrue(h.runUntil { appViewModel.getContactUserInfo("im-101-2", 101).let { it != null && it !== loaded } })
        h.server.im().pushEvent("im-101-1", "userChange", "{\"workStatus\":2,\"imUserId\":\"im-101-2\",\"tenantId\":101,\"userId\":\"101-2\"}")
        assertTrue(h.runUntil { appViewModel.getContactUserInfo("im-101-2", 101)!!.workStatus == 2 })
    }

    @Test
    fun aSharedFileIsSentToTheChosenChat() {
        val file = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "notes.txt").apply { writeText("hello") }
        val main = openMain(android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
            .putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(file)))
        val h = host!!
        val share = { org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().lastOrNull { it.isShowing } }
        assertTrue(h.runUntil { share()?.listView?.adapter?.isEmpty == false })
        val list = share()!!.listView
        // Clicks the row whose item equals Sales team; the view argument is null and the id is 0.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == "Sales team" }, 0)
        assertTrue(h.runUntil { h.current is ChatActivity })
        assertEquals("g-101-sales", h.current.intent.getStringExtra("groupId"))
        assertTrue(h.runUntil { org.robolectric.shadows.ShadowToast.showedToast(main.getString(R.string.mgr_share_sent)) })
    }

    @Test
    fun backInTheForegroundANewReleaseIsOfferedAndACopiedShareLinkOpensInTheCloudDrive() {
        val main = openMain()
        val h = host!!
        val config = java.io.File(h.data, "config.json")
        config.writeText(config.readText().replace("\"newAppVersion\": \"\"", "\"newAppVersion\": \"2.0\"").replace("\"isUpdate\": 0", "\"isUpdate\": 2"))
        val link = "http://127.0.0.1:${h.server.port()}/share/f-1"
        main.getSystemService(android.content.ClipboardManager::class.java).setPrimaryClip(android.content.ClipData.newPlainText("", link))
        val controller = h.controllers.last { it.get() === main }
        // Every activity is stopped so resuming main counts as returning to the foreground.
        h.controllers.forEach { it.pause().stop() }
        h.runUntil(0.3)
        controller.start().resume()
        assertTrue(h.runUntil { h.current is com.android.steadywork.ui.activity.h5.WebCloudActivity })
        assertEquals(link, h.current.intent.getStringExtra("url"))
        assertTrue(h.latestDialog() is com.afollestad.materialdialogs.MaterialDialog)
        assertTrue("Update" in h.screenTexts() && "Ignore" !in h.screenTexts())
    }

    @Test
    fun schemeLinksOpenTheCloudDriveAndTheMeeting() {
        val url = "http://127.0.0.1/share/f-2"
        openMain()
        val h = host!!
        eventViewModel.openPageBySchemeEvent.value = android.net.Uri.parse("steadywork://cloudshare?url=" + android.net.Uri.encode(url))
        assertTrue(h.runUntil { h.current is com.android.steadywork.ui.activity.h5.WebCloudActivity })
        assertEquals(url, h.current.intent.getStringExtra("url"))
        eventViewModel.openPageBySchemeEvent.value = android.net.Uri.parse("steadywork://meeting?meetingNum=8801")
        assertTrue(h.runUntil { h.current is ContainerActivity })
        assertEquals("8801", h.current.intent.getBundleExtra("bundle")!!.getString("meetingNum"))
    }

    @Test
    fun aWaterMarkEventFetchesTheWatermarksOfTheCompanyNowCurrent() {
        val main = openMain()
        val h = host!!
        val content = main.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertTrue(h.runUntil { content.findViewWithTag<View>("water_mark") != null && com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        val select = java.net.URL("http://127.0.0.1:${h.server.port()}/enterprise/select").openConnection() as java.net.HttpURLConnection
        select.requestMethod = "POST"
        select.doOutput = true
        select.setRequestProperty("token", CacheUtil.getToken())
        select.outputStream.use { it.write("tenantId=102".toByteArray()) }
        assertEquals(200, select.responseCode)
        h.server.im().pushEvent("im-101-1", "waterMark", "{}")
        assertTrue(h.runUntil { content.findViewWithTag<View>("water_mark") == null })
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    fun padShowsMainAndPadFragmentsSideBySide() {
        val main = openMain()
        val fragments = main.supportFragmentManager.fragments
        assertTrue(fragments.any { it is MainFragment } && fragments.any { it is PadMainFragment })
        val pane = fragments.first { it is PadMainFragment }.childFragmentManager
        main.mDatabind.ivSetting.performClick()
        assertTrue(host!!.runUntil { pane.fragments.any { it is SettingFragment } })
        main.mDatabind.pcLogo.performClick()
        assertTrue(host!!.runUntil { pane.fragments.any { it is PcLoginListFragment } })
        assertTrue(main === host!!.current)
    }
}
