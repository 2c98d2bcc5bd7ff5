/*
 * Checks the self-destruct timer view inside a live chat and on its own. In the chat, a message
 * with selfDestruct but no endTime shows the lock, and one with an endTime counts down, then
 * leaves both the list and the local message store. On its own, the view gets a parsed message
 * whose endTime has already passed. The main looper is advanced a second at a time, and the test,
 * registered on EventBus, collects each MessageDeleteEvent posted.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.im.imsdk.db.GroupMessageDbController
import com.im.imsdk.mapping.TenantImUserIdMapping
import com.im.imsdk.message.Message
import com.im.imsdk.v1.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.bus.MessageDeleteEvent
import com.tencent.qcloud.tuikit.tuichat.ui.page.ChatPage
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessageSelfDestructTimerViewTest {
    private var page: ChatPage? = null
    /**
     * Filled by onEvent while the test is registered.
     */
    private val deleted = ArrayList<MessageDeleteEvent>()

    @After
    fun tearDown() {
        page?.host?.stop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: MessageDeleteEvent) {
        deleted += event
    }

    private fun timer(page: ChatPage, msgId: Long): MessageSelfDestructTimerView = page.row(msgId).itemView.findViewById(R.id.msg_self_destruct_timer)

    @Test
    fun aMessageWithAnEndTimeCountsDownThenLeavesTheChatAndAnUnreadOneShowsTheLock() {
        val page = ChatPage().also { page = it }
        // selfDestruct without endTime: the lock shows instead of a countdown.
        val unread = page.send("msgType" to 1, "text" to "Read me once", "selfDestruct" to 10)
        assertTrue(timer(page, unread).findViewById<View>(R.id.view_lock).isShown)
        // An endTime 2500 ms ahead shows a countdown of 1s to 3s, depending on how much time
        // passed before the row was bound.
        val burning = page.send("msgType" to 1, "text" to "Gone soon", "selfDestruct" to 10, "endTime" to System.currentTimeMillis() + 2500)
        assertTrue(timer(page, burning).findViewById<TextView>(R.id.tv_timer).text.matches(Regex("[1-3]s")))
        assertTrue(page.host.runUntil(10.0) { !page.has(burning) })
        // The expired message is also gone from the group message database for im-101-1.
        assertNull(GroupMessageDbController.getInstance().searchMessageById(ChatPage.GROUP, "im-101-1", burning))
        assertTrue(page.has(unread))
    }

    @Test
    fun theCountdownEndsOneTickAfterNoneIsLeftAndPostsTheDeletion() {
        EventBus.getDefault().register(this)
        // Fills the tenant-to-IM-user mapping for tenant 101, which no sign-in sets in this test.
        TenantImUserIdMapping.tenantIdImUserIdMap[101] = "im-101-1"
        // The map is converted to JSON and back to build a Message; its endTime is already 500 ms
        // in the past.
        val message = Gson().fromJson(Gson().toJson(mapOf("msgId" to 7, "groupID" to ChatPage.GROUP, "tenantId" to 101, "sender" to "im-101-2",
            "selfDestruct" to 10, "endTime" to System.currentTimeMillis() - 500)), Message::class.java)
        val view = MessageSelfDestructTimerView(RuntimeEnvironment.getApplication())
        view.setMessage(ChatMessageParser.parseMessage(V2TIMMessage().apply { setMessage(message) }))
        val text = view.findViewById<TextView>(R.id.tv_timer)
        // Even with the end passed, the first tick reads 1s: after one second it reads 0s with no
        // deletion, and only after the next second is the deletion for id "7" posted.
        assertEquals("1s", text.text.toString())
        // idleFor advances the paused main looper's clock and runs the ticks posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("0s" to 0, text.text.toString() to deleted.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("7"), deleted.single().messageIds)
    }
}
