/*
 * Drives the group chat fragment end to end through AppHost. It opens the chat from a push,
 * renders each share card kind, emoji and call records, follows taps on cards to other pages, and
 * lays out the input row on a narrow screen. openChat signs in and opens the chat the way a push
 * does. receive makes the IM server deliver a message from im-101-2 and returns its row once it is
 * bound. json, emoji and callRecord build the content strings.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.GroupVoiceCallActivity
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.activity.h5.WebCloudActivity
import com.android.steadywork.ui.activity.h5.WebH5Activity
import com.im.imsdk.push.PushBean
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.CustomContentEmojiMessageHolder
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageBaseHolder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TUIGroupChatFragmentTest {
    /**
     * Set by openChat, so tearDown stops a host only in tests that launched one.
     */
    private var host: AppHost? = null

    @After
    fun tearDown() {
        host?.stop()
    }

    /** Signs in as alice and opens the chat of groupId as a push of type 1 does. */
    private fun openChat(groupId: String = "g-101-sales", before: (AppHost) -> Unit = {}): TUIGroupChatFragment {
        // Stored before launch(), so the app starts with the agreement already accepted.
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = AppHost().also { host = it }.launch()
        // Runs after launch but before sign-in, so server state such as a pin is already there
        // when the chat first loads.
        before(h)
        h.signIn("alice", "alice123")
        // The push is posted only once the main activity is showing and the IM socket is
        // available, within the longer limit of 15.0.
        assertTrue(h.runUntil(15.0) { h.current is MainActivity && com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        EventBus.getDefault().post(PushBean().apply { pushType = 1; this.groupId = groupId })
        assertTrue(h.runUntil { h.current is ChatActivity })
        val fragment = (h.current as ChatActivity).supportFragmentManager.fragments.single() as TUIGroupChatFragment
        // Waits for adapter items and for laid-out children, so view holders can be found
        // afterwards.
        assertTrue(h.runUntil { list(fragment).adapter!!.itemCount > 0 && list(fragment).childCount > 0 })
        return fragment
    }

    private fun list(fragment: TUIGroupChatFragment): RecyclerView = fragment.requireView().findViewById(R.id.chat_message_list)

    /**
     * Collects the visible, non-blank TextViews under view, in the order host.views returns them.
     */
    private fun texts(view: View): List<String> = host!!.views(view)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    /**
     * Scrolls the row into view and waits up to 2.0 for it to be bound. The wait's result is not
     * asserted, so a row that never binds fails at the cast.
     */
    private fun holder(fragment: TUIGroupChatFragment, position: Int): MessageBaseHolder {
        list(fragment).scrollToPosition(position)
        host!!.runUntil(2.0) { list(fragment).findViewHolderForAdapterPosition(position) != null }
        return list(fragment).findViewHolderForAdapterPosition(position) as MessageBaseHolder
    }

    @Test
    fun aPushOpensTheChatWithItsNameAndMessagesInOrder() {
        // Message 1001 is pinned before sign-in, so both the pin bar and the row's Pinned label
        // must show on first load.
        val fragment = openChat { it.server.im().pinMessage("g-101-sales", 101, 1001, true) }
        val h = host!!
        assertEquals("Sales team", fragment.requireView().findViewById<TextView>(R.id.chat_title).text.toString())
        assertEquals(listOf("Morning! The quotation for Harbour is ready.", "1 pinned"), texts(fragment.requireView().findViewById(R.id.chat_pin_bar)))
        val rows = (0 until 3).map { texts(holder(fragment, it).itemView) }
        // In row 0 the second text is the message and the last text is the Pinned label.
        assertEquals(listOf("Morning! The quotation for Harbour is ready.", "Pinned"), listOf(rows[0][1], rows[0].last()))
        assertEquals(listOf("Thanks, I'll review it before lunch."), rows[1].take(1))
        assertEquals("quotation.pdf", rows[2][2])
        // Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK keeps only the horizontal start or end
        // bits of the bubble container's gravity, so vertical gravity does not affect the
        // comparison.
        val side = { i: Int -> (holder(fragment, i).msg_content_container as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK }
        assertEquals(listOf(Gravity.START, Gravity.END), listOf(side(0), side(1)))
        // The title comes before the first message in the screen's text order.
        assertTrue(h.screenTexts().indexOf("Sales team") < h.screenTexts().indexOf("Morning! The quotation for Harbour is ready."))
    }

    /** The IM server takes a message of bob's for the chat; its row once it shows, as the last. */
    private fun receive(fragment: TUIGroupChatFragment, msgType: Int, content: String, text: String = "", businessID: String = ""): MessageBaseHolder {
        // All six fields are always sent; text and businessID are empty strings when not given.
        val json = com.google.gson.JsonObject().apply {
            addProperty("groupID", "g-101-sales"); addProperty("tenantId", 101); addProperty("msgType", msgType)
            addProperty("text", text); addProperty("content", content); addProperty("businessID", businessID)
        }
        // The new row is expected at adapter position before, just past the old last row.
        val before = list(fragment).adapter!!.itemCount
        host!!.server.im().sendGroupMessage("im-101-2", json.toString())
        // Waits for the count to grow by exactly one and for that row's holder to exist.
        assertTrue(host!!.runUntil { list(fragment).adapter!!.itemCount == before + 1 && list(fragment).findViewHolderForAdapterPosition(before) != null })
        return holder(fragment, before)
    }

    /**
     * Nested calls produce strings, so an inner json(...) is embedded as an escaped JSON string
     * rather than as an object.
     */
    private fun json(vararg fields: Pair<String, Any>): String = com.google.gson.Gson().toJson(mapOf(*fields))

    private fun emoji(index: Int) = json("customContent" to json("index" to index))

    private fun callRecord(type: Int, duration: Int) = json("customContent" to json("type" to type, "duration" to duration))

    @Test
    fun eachShareCardSentIntoTheChatShowsWhatItsHolderDraws() {
        val fragment = openChat()
        val rows = com.google.gson.Gson().toJson((1..6).map { mapOf("key" to "K$it", "value" to "V$it") })
        // The approval card (type 50) gets six rows but shows only K1 to K5 after the sender and
        // title; dropLast(1) drops the card's final text.
        assertEquals(listOf("Bob Lim", "Travel request", "K1: V1", "K2: V2", "K3: V3", "K4: V4", "K5: V5"),
            texts(receive(fragment, 50, json("title" to "Travel request", "content" to rows)).itemView).dropLast(1))
        assertEquals(listOf("Sales calendar", "Subscribe"), texts(receive(fragment, 51, json("title" to "Sales calendar")).itemView).subList(1, 3))
        // The cloud card (type 54) shows the first file name and the total count of three.
        assertEquals(listOf("Cloud drive", "contract.docx (3 items)"), texts(receive(fragment, 54,
            json("shareList" to listOf("contract.docx", "a.pdf", "b.pdf").map { mapOf("name" to it) })).itemView).subList(1, 3))
        // The email card (type 52) shows title, sender name, and the content without its HTML
        // tags.
        assertEquals(listOf("Quarterly figures", "Bob Lim", "Numbers attached"), texts(receive(fragment, 52, json("title" to "Quarterly figures",
            "senderName" to "Bob Lim", "emailSender" to "bob@steady.example", "tenantId" to 102, "tenantName" to "Harbour",
            "emailReceiverAddress" to listOf("alice@steady.example_102"), "content" to "<p>Numbers attached</p>")).itemView).subList(1, 4))
        // Attendees are joined with 、 and summed up by attendeeCount. The times shift by eight
        // hours: 10:00:00 shows as 02:00 and 11:30:00 as 03:30.
        assertEquals(listOf("Weekly sync", "Bob Lim", "Attendees Alice Tan、Chen Wei etc. (3 people)", "2026-01-05 02:00 - 03:30"),
            texts(receive(fragment, 53, json("title" to "Weekly sync", "host" to mapOf("name" to "Bob Lim"),
                "attendee" to listOf("Alice Tan", "Chen Wei", "Devi Raj").map { mapOf("name" to it) }, "attendeeCount" to 3,
                "startDate" to "2026-01-05 10:00:00", "endDate" to "2026-01-05 11:30:00")).itemView).subList(1, 5))
        assertEquals("Office closed on Friday", texts(receive(fragment, 55, json("title" to "Office closed on Friday")).itemView)[1])
        val schedule = receive(fragment, 56, json("title" to "Client lunch", "meetingRoom" to "Room 2", "receiverList" to listOf("Alice Tan"),
            "receiverCount" to 1, "startDate" to "2026-01-06 12:00:00", "endDate" to "2026-01-06 13:30:00", "calendarFestivalType" to 3))
        // With calendarFestivalType 3 the date line reads All day instead of a time range; the
        // receivers line ends with receiverCount in brackets.
        assertEquals(listOf("Schedule", "Client lunch", "2026-01-06 All day", "Room 2", "Alice Tan(1 people)"), texts(schedule.itemView).subList(1, 6))
        // A long press on the card content shows the chat_copied toast.
        schedule.itemView.findViewById<View>(R.id.msg_content_fl).performLongClick()
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(fragment.getString(R.string.chat_copied)))
    }

    @Test
    fun anEmojiShowsItsFaceAndACallRecordItsKindAndDuration() {
        val fragment = openChat()
        // Type 99 with the emoji businessID is bound by CustomContentEmojiMessageHolder; index 0
        // selects the face.
        val emoji = receive(fragment, 99, emoji(0), businessID = "steady_message_emoji") as CustomContentEmojiMessageHolder
        assertEquals(View.VISIBLE, emoji.imgEmoji.visibility)
        assertTrue(emoji.imgEmoji.drawable != null)
        // The face is 48dp tall, compared in pixels within 1.
        assertEquals(emoji.imgEmoji.resources.displayMetrics.density * 48, emoji.imgEmoji.layoutParams.height.toFloat(), 1f)
        val call = receive(fragment, 99, callRecord(102, 75), businessID = "steady_message_voicecall")
        // 75 seconds shows as 01:15.
        assertEquals("Call duration  01:15", call.itemView.findViewById<TextView>(R.id.telephone_tv).text.toString())
        // The call record row hides the emoji image.
        assertEquals(View.GONE, call.itemView.findViewById<View>(R.id.img_emoji).visibility)
    }

    @Test
    fun aTapOnACardOpensThePageItNames() {
        val fragment = openChat()
        val h = host!!
        val tap = { row: MessageBaseHolder -> row.itemView.findViewById<View>(R.id.msg_content_fl).performClick() }
        // A meeting card carrying meetingNum opens a screen that shows the number.
        tap(receive(fragment, 53, json("title" to "Weekly sync", "meetingNum" to "88001")))
        assertTrue(h.runUntil { h.screenTexts().contains("Meeting number: 88001") })
        // An approval card's url becomes the page extra of WebH5Activity.
        tap(receive(fragment, 50, json("title" to "Travel request", "content" to "[]", "url" to "https://h5.steady.example/approval/7")))
        assertTrue(h.runUntil { h.current is WebH5Activity })
        assertEquals("https://h5.steady.example/approval/7", h.current.intent.getStringExtra("page"))
        // A cloud card's url becomes the url extra of WebCloudActivity.
        tap(receive(fragment, 54, json("shareList" to listOf(mapOf("name" to "a.pdf")), "url" to "https://cloud.steady.example/s/2")))
        assertTrue(h.runUntil { h.current is WebCloudActivity })
        assertEquals("https://cloud.steady.example/s/2", h.current.intent.getStringExtra("url"))
        // A group voice call record opens GroupVoiceCallActivity for the chat's own group id.
        tap(receive(fragment, 99, callRecord(103, 3725), businessID = "steady_message_groupvoicecall"))
        assertTrue(h.runUntil { h.current is GroupVoiceCallActivity })
        assertEquals("g-101-sales", h.current.intent.getStringExtra("groupId"))
    }

    /**
     * The w320dp-h640dp qualifiers give a 320dp-wide screen.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    fun onANarrowPhoneTheInputFieldTakesALineAndEachActionShows() {
        val view = openChat().requireView()
        val density = view.resources.displayMetrics.density
        assertTrue(view.findViewById<View>(R.id.chat_input).width > 200 * density)
        for (id in listOf(R.id.chat_emoji_button, R.id.chat_album, R.id.chat_camera, R.id.chat_send)) {
            val button = view.findViewById<View>(id)
            // The screen x of the left edge plus the width must stay within 320dp, so no action is
            // pushed off the right edge.
            val where = IntArray(2).also { button.getLocationOnScreen(it) }
            assertTrue(button.isShown && button.width > 0 && where[0] + button.width <= 320 * density)
        }
    }
}
