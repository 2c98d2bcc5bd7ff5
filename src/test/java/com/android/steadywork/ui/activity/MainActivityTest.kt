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

    private fun openMain(): MainActivity {
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = AppHost().also { host = it }.launch()
        h.signIn("alice", "alice123")
        assertTrue(h.runUntil(15.0) { h.current is MainActivity })
        h.runUntil(1.0)
        return h.current as MainActivity
    }

    @Test
    fun phoneShowsMainFragmentAndTheDrawerWithUserAndCompanies() {
        val main = openMain()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is MainFragment)
        val companies = main.mDatabind.recyclerView
        assertEquals(2, companies.adapter!!.itemCount)
        assertEquals("Alice Tan", main.mDatabind.tvNickName.text.toString())
    }

    @Test
    fun drawerOpensRefreshesAndSwitchesCompany() {
        val main = openMain()
        eventViewModel.mainDrawerOpenEvent.value = true
        assertTrue(host!!.runUntil { main.mDatabind.pcLogo.visibility == View.VISIBLE })
        assertTrue(main.mDatabind.drawerLayout.isOpen)
        assertEquals(View.VISIBLE to "Sales Manager", main.mDatabind.tvPosition.run { visibility to text.toString() })
        val adapter = main.mDatabind.recyclerView.adapter as com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
        val other = adapter.data.indexOfFirst { it.tenantId == 102 }
        main.mDatabind.recyclerView.findViewHolderForAdapterPosition(other)!!.itemView.performClick()
        assertTrue(host!!.runUntil { appViewModel.currentTenantId.value == 102 })
        assertEquals(102, CacheUtil.getCurrentEnterprise()!!.tenantId)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(host!!.runUntil { !main.mDatabind.drawerLayout.isOpen })
        assertTrue(!main.isFinishing)
    }

    @Test
    fun switchingDuringACallAsksFirst() {
        val main = openMain()
        eventViewModel.callPhoneStatus.value = com.android.steadywork.data.model.enums.CallStatusType.CALLING.type
        val adapter = main.mDatabind.recyclerView.adapter as com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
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
    }

    @Test
    fun readySessionShowsRemindersAndTheCompanysWatermark() {
        val main = openMain()
        assertTrue(host!!.runUntil(5.0) { eventViewModel.showTodoReminderDialog.value == true })
        assertTrue(host!!.runUntil(5.0) { eventViewModel.showScheduleReminderDialog.value == true })
        assertEquals(1, appViewModel.todoReminderList.size)
        val content = main.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertTrue(host!!.runUntil { content.findViewWithTag<View>("water_mark") != null })
    }

    @Test
    fun openedPushOpensItsChatOrTheMailTab() {
        val main = openMain()
        assertTrue(host!!.runUntil { com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        org.greenrobot.eventbus.EventBus.getDefault().post(com.im.imsdk.push.PushBean().apply { pushType = 1; groupId = "g-101-sales" })
        assertTrue(host!!.runUntil { host!!.current is ChatActivity })
        assertEquals("g-101-sales", host!!.current.intent.getStringExtra("groupId"))
        org.greenrobot.eventbus.EventBus.getDefault().post(com.im.imsdk.push.PushBean().apply { pushType = 9 })
        host!!.runUntil(0.5)
        assertEquals(1, eventViewModel.changeMainTabBarIndex.value)
        assertTrue(!main.isFinishing)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    fun padShowsMainAndPadFragmentsSideBySide() {
        val main = openMain()
        val fragments = main.supportFragmentManager.fragments
        assertTrue(fragments.any { it is MainFragment } && fragments.any { it is PadMainFragment })
    }
}
