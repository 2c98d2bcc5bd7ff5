/*
 * Drives the whole app in Robolectric. It signs alice in, opens a chat through a push, has the
 * test server send notices into it, and reads the visible texts of each new row. openAppChat,
 * messageList, row and shownTexts are top-level helpers the other tests of the package can call,
 * and notice chains them to compare one sent notice with what its row shows. The second test opens
 * the approval chat after deleting the tenant's own conversation and checks the tagged titles of
 * its four requests.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.MainActivity
import com.google.gson.Gson
import com.im.imsdk.push.PushBean
import com.im.imsdk.socket.IMWebSocketClient
import com.im.imsdk.v1.V2TIMManager
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Alice's app from the launcher; before the push of type 1 that opens the chat of groupId. */
fun openAppChat(host: AppHost, groupId: String = "app-101-approval", beforePush: () -> Unit = {}): TUIGroupChatFragment {
    // Sign-in and the wait for both MainActivity and a live IMWebSocketClient come before the
    // push, and beforePush runs in between. This lets a test change what the signed-in app holds
    // before the chat opens.
    CacheUtil.setPrivacyAgreementStatus(true)
    host.launch().signIn("alice", "alice123")
    assertTrue(host.runUntil(15.0) { host.current is MainActivity && IMWebSocketClient.isAvailable })
    beforePush()
    EventBus.getDefault().post(PushBean().apply { pushType = 1; this.groupId = groupId })
    assertTrue(host.runUntil { host.current is ChatActivity })
    val fragment = (host.current as ChatActivity).supportFragmentManager.fragments.single() as TUIGroupChatFragment
    assertTrue(host.runUntil { messageList(fragment).childCount > 0 })
    return fragment
}

fun messageList(fragment: TUIGroupChatFragment): RecyclerView = fragment.requireView().findViewById(R.id.chat_message_list)

/** The row of the message at position, once it shows. */
fun row(host: AppHost, fragment: TUIGroupChatFragment, position: Int): MessageBaseHolder {
    // A RecyclerView has holders only for rows that are laid out, so the list is scrolled to the
    // position and polled until that position's holder exists.
    messageList(fragment).scrollToPosition(position)
    assertTrue(host.runUntil { messageList(fragment).findViewHolderForAdapterPosition(position) != null })
    return messageList(fragment).findViewHolderForAdapterPosition(position) as MessageBaseHolder
}

fun shownTexts(host: AppHost, holder: MessageBaseHolder): List<String> =
    host.views(holder.itemView).filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

@RunWith(RobolectricTestRunner::class)
class MessageNotificationHolderTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        host.stop()
    }

    /** The approval app sends a notice of msgType into the open chat of company 101; its row. */
    private fun notice(fragment: TUIGroupChatFragment, msgType: Int, content: Map<String, Any>, text: String = ""): List<String> {
        // The current item count is the index the new notice will take, since the test then waits
        // for the count to grow by exactly one.
        val count = messageList(fragment).adapter!!.itemCount
        // The content is serialised twice: the map becomes a JSON string that is one field of the
        // message JSON. Some values inside it, such as the datas list, are JSON strings again.
        host.server.im().sendGroupMessage("app-approval", Gson().toJson(mapOf("groupID" to "app-101-approval", "tenantId" to 101,
            "msgType" to msgType, "text" to text, "content" to Gson().toJson(content))))
        assertTrue(host.runUntil { messageList(fragment).adapter!!.itemCount == count + 1 })
        return shownTexts(host, row(host, fragment, count))
    }

    @Test
    fun eachNoticeTheAppSendsShowsWhatItsHolderDraws() {
        val fragment = openAppChat(host)
        val rows = Gson().toJson(listOf(mapOf("key" to "Days", "value" to "3")))
        assertEquals(listOf("Copy: Travel request", "Days: 3", "Details"),
            notice(fragment, 61, mapOf("title" to "Copy: Travel request", "content" to "{\"datas\":$rows}")))
        assertEquals(listOf("Rejected: Travel request", "Days: 3", "Details"),
            notice(fragment, 62, mapOf("title" to "Rejected: Travel request", "content" to "{\"datas\":$rows}")))
        assertEquals(listOf("Approvals waiting", "2", "You have 2 approvals to handle", "1. Travel request", "2. Overtime claim"),
            notice(fragment, 63, mapOf("title" to "Approvals waiting", "approveNum" to 2, "content" to "[\"Travel request\",\"Overtime claim\"]")))
        assertEquals(listOf("Clock in", "You have not clocked in today"),
            notice(fragment, 64, mapOf("title" to "Clock in", "content" to "You have not clocked in today")))
        assertEquals(listOf("Holiday", "Office closed on Friday"),
            notice(fragment, 65, mapOf("title" to "Holiday", "summary" to "Office closed on Friday", "content" to "The office …")))
        assertEquals(listOf("Bob Lim shared a calendar", "Sales calendar", "You may see their schedules", "View"),
            notice(fragment, 66, mapOf("title" to "Bob Lim shared a calendar", "calendarName" to "Sales calendar", "permissionType" to 2)))
        // The title and 'View' are expected in one TextView, as a single string.
        assertEquals(listOf("Your permission changed View"), notice(fragment, 67, mapOf("title" to "Your permission changed")))
        // The week's ISO timestamps are expected as month and day only, so '2025-12-01T…' gives
        // '12/01'.
        assertEquals(listOf("Weekly report", "12/01 - 12/07: 2 folders created, 5 files uploaded, 1 deleted", "Details"),
            notice(fragment, 68, mapOf("cloudDriveOperationType" to "WeekReport", "statsData" to mapOf("startDate" to "2025-12-01T12:00:00.000+0800",
                "endDate" to "2025-12-07T12:00:00.000+0800", "createFolderCount" to 2, "uploadCount" to 5, "deleteCount" to 1)), "Weekly report"))
        assertEquals(listOf("New files", "plan.docx", "Creator Bob Lim"), notice(fragment, 68, mapOf("cloudDriveOperationType" to "Upload",
            "contentMessages" to listOf(mapOf("name" to "plan.docx", "creator" to "Bob Lim"))), "New files"))
        // Times sent as 10:00 and 11:30 are expected eight hours earlier, as 02:00 and 03:30,
        // while the date stays the same.
        assertEquals(listOf("Meeting room booked", "Budget review", "2026-01-05 02:00 - 03:30", "Room 3", "Bring figures"),
            notice(fragment, 69, mapOf("meetingName" to "Budget review", "meetingRoom" to "Room 3", "remark" to "Bring figures",
                "startDate" to "2026-01-05 10:00:00", "endDate" to "2026-01-05 11:30:00")))
        val schedule = mapOf("title" to "Bob Lim invited you", "scheduleName" to "Client lunch", "startDate" to "2026-01-06 12:00:00",
            "endDate" to "2026-01-06 13:30:00", "meetingRoomBeanList" to listOf(mapOf("meetingRoomName" to "Room 2", "meetingRoomTenantId" to 101)),
            "participantsList" to listOf(mapOf("userName" to "Alice Tan"), mapOf("userName" to "Bob Lim"), mapOf("email" to "chen@steady.example")))
        // The two named participants are expected joined with '、', and the count of 3 includes the
        // third, who has only an email. The room is expected tagged with tenant 101's name cut to
        // 'Stead...'.
        assertEquals(listOf("Bob Lim invited you", "Client lunch", "2026-01-06 04:00 - 05:30", "Room 2@Stead...", "Alice Tan、Bob Lim etc.(3 people)"),
            notice(fragment, 70, schedule))
        // schedule + mapOf(...) keeps every schedule field and adds the update fields. The
        // expected row has no participant line, and its title joins titleNew with the operator's
        // tagged company.
        assertEquals(listOf("Bob Lim @Stead... changed the meeting rooms", "Client lunch", "2026-01-06 04:00 - 05:30", "Room 2@Stead..."),
            notice(fragment, 71, schedule + mapOf("updateType" to 5, "operatorTenantId" to 101, "titleNew" to "Bob Lim ")))
    }

    @Test
    fun theApprovalAppsChatOfTenantZeroShowsEachCompanysRequestsTaggedWithItsName() {
        val fragment = openAppChat(host) {
            // Deleting tenant 101's own conversation before the push is the setup under which the
            // push is expected to open the tenant-0 chat 'APPROVAL' instead.
            V2TIMManager.getConversationManager().deleteConversation("app-101-approval", 101, false, null)
        }
        assertEquals("APPROVAL", fragment.chatInfo.groupId)
        assertEquals(0, fragment.chatInfo.myTenantId)
        assertTrue(host.runUntil { messageList(fragment).adapter!!.itemCount == 4 })
        val titles = (0 until 4).map { row(host, fragment, it).itemView.findViewById<TextView>(R.id.tv_title).text.toString() }
        // Expected tags are 'Stead...' on three requests and 'Harbo...' on the fourth, one tag per
        // company.
        assertEquals(listOf("Travel request @Stead...", "Purchase request @Stead...", "Overtime claim @Stead...", "Leave request @Harbo..."), titles)
    }
}
