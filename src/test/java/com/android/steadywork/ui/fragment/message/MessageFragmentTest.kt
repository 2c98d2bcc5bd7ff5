/*
 * Checks the message tab's conversation list for alice's company. Each row is turned into its
 * visible, non-empty texts joined with "|", for example "Sales team|[Cloud drive]
 * quotation.pdf|2", which gives name, last message and unread count. The tests add conversations
 * and messages through the host's IM server, drop connections to force a sync, and switch company
 * from the drawer. They then watch the list re-sort, count unread messages and open the chat.
 */
package com.android.steadywork.ui.fragment.message

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.R
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.MainActivity
import com.im.imsdk.v1.V2TIMManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest {
    /**
     * Assigned in openMain, which every test calls before tearDown needs it.
     */
    private lateinit var host: AppHost

    @After
    fun tearDown() {
        host.stop()
    }

    /**
     * Picks the newest MainActivity, because the controller list can also hold other activities
     * and older instances.
     */
    private fun main(): MainActivity = host.controllers.map { it.get() }.last { it is MainActivity } as MainActivity

    /** Alice's app from the launcher to MainActivity. */
    private fun openMain() {
        CacheUtil.setPrivacyAgreementStatus(true)
        host = AppHost().launch()
        host.signIn("alice", "alice123")
        // Only waits for MainActivity to exist. Each test then waits on its own for the list to
        // fill.
        assertTrue(host.runUntil(15.0) { host.controllers.any { it.get() is MainActivity } })
    }

    /** The list of the message tab's page, shown in MainFragment's content. */
    private fun list(): RecyclerView? = main().supportFragmentManager.findFragmentById(R.id.fragment_container)
        ?.childFragmentManager?.findFragmentById(R.id.fl_tab_content)?.view as RecyclerView?

    /** Per row, its texts shown. */
    private fun rows(): List<String> = list()?.let { list ->
        (0 until list.childCount).map { i ->
            host.views(list.getChildAt(i)).filterIsInstance<TextView>()
                .filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }.joinToString("|") { it.text }
        }
    } ?: emptyList()

    @Test
    fun listsTheCompanysConversationsNewestFirstFollowsNewOnesAndATapOpensTheChat() {
        openMain()
        // A row without an unread count, such as "Steady Trading", has just the group name.
        assertTrue(host.runUntil { rows().toSet() == setOf("Sales team|[Cloud drive] quotation.pdf|2", "Approval|[Approval] Overtime claim|3", "Steady Trading") })
        host.server.im().addConversation("im-101-1", "{\"groupID\":\"g-101-new\",\"tenantId\":101,\"groupName\":\"Welcome desk\",\"groupType\":0," +
            "\"lastMessage\":\"Welcome\",\"lastMessageTime\":1798761600000,\"unreadCount\":1}")
        // This conversation belongs to tenant 102, so the tenant 101 list should show 4 rows, not
        // 5.
        host.server.im().addConversation("im-102-1", "{\"groupID\":\"g-102-new\",\"tenantId\":102,\"groupName\":\"Elsewhere\",\"groupType\":0}")
        assertTrue(host.runUntil { rows().size == 4 })
        // The new conversation sorts first, with its last message and an unread count of 1.
        assertEquals("Welcome desk|Welcome|1", rows()[0])
        // Deleting "g-101-all" locally should remove the Steady Trading row and bring the count
        // back to 3.
        V2TIMManager.getConversationManager().deleteConversation("g-101-all", 101, false, null)
        assertTrue(host.runUntil { rows().size == 3 })
        // Row 0 is still the new Welcome desk conversation, which the groupId check confirms.
        list()!!.getChildAt(0).performClick()
        assertTrue(host.runUntil { host.current is ChatActivity })
        assertEquals("g-101-new", host.current.intent.getStringExtra("groupId"))
    }

    @Test
    fun aSyncShowsTheUnreadCountsAndASwitchShowsTheOtherCompanys() {
        openMain()
        // Waits for the socket to report it is connected, so that the forced disconnect below has
        // a connection to close.
        assertTrue(host.runUntil { com.android.steadywork.app.appViewModel.imWebSocketConnectStatus.value == true && rows().size == 3 })
        // Closing every server-side connection makes the app reconnect. The conversation change
        // made while disconnected is expected to arrive through the sync after that.
        host.server.im().connections.forEach { it.close() }
        host.server.im().addConversation("im-101-1", "{\"groupID\":\"g-101-sales\",\"tenantId\":101,\"groupName\":\"Sales team\"," +
            "\"groupType\":1,\"unreadCount\":3,\"lastMessage\":\"Invoice sent\",\"lastMessageTime\":1735689600000}")
        // After the sync, Sales team shows the updated last message and unread count, and the rows
        // are in the order given here.
        assertTrue(host.runUntil(15.0) { rows() == listOf("Approval|[Approval] Overtime claim|3", "Sales team|Invoice sent|3", "Steady Trading") })
        val companies = main().mDatabind.recyclerView
        val adapter = companies.adapter as com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
        // Finds the drawer entry by tenantId rather than by position, so the order of the company
        // list does not matter.
        companies.findViewHolderForAdapterPosition(adapter.data.indexOfFirst { it.tenantId == 102 })!!.itemView.performClick()
        // The list is replaced by company 102's conversations.
        assertTrue(host.runUntil(15.0) { rows() == listOf("Approval|[Approval] Leave request|1", "Operations") })
    }

    @Test
    fun anotherMembersMessagesCountUnreadUntilTheChatIsOpened() {
        openMain()
        assertTrue(host.runUntil { "Sales team|[Cloud drive] quotation.pdf|2" in rows() })
        // Three messages from another member should raise Sales team's unread count from 2 to 5
        // and move it to the top.
        for (i in 1..3) host.server.im().sendGroupMessage("im-101-2", "{\"groupID\":\"g-101-sales\",\"tenantId\":101,\"msgType\":1,\"text\":\"Update $i\"}")
        assertTrue(host.runUntil { rows()[0] == "Sales team|Update 3|5" })
        list()!!.getChildAt(0).performClick()
        // Opening the chat clears the unread count, so the row loses its last field.
        assertTrue(host.runUntil { host.current is ChatActivity && rows()[0] == "Sales team|Update 3" })
    }
}
