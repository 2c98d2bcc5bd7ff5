/*
 * Checks the Select page that the chat's Select button opens, a MergerImageFragment inside
 * ContainerActivity. Its MergerImageItemDecoration draws one checkbox floating over the first
 * visible row. openSelectPage sends six notes and waits for the page; scroll places a row at a dp
 * offset; pixel renders the list and reads one colour. One test taps the floating checkbox, picks
 * a second row, and forwards the picks merged into another chat. The other test probes where the
 * checkbox's hit area lies as its row scrolls.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.ContainerActivity
import com.google.gson.JsonParser
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.ui.page.ChatPage
import com.tencent.qcloud.tuikit.tuichat.ui.page.MergerImageFragment
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The select page that the chat's Select opens (MergerImageFragment), with its floating checkbox. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MergerImageItemDecorationTest {
    private lateinit var page: ChatPage
    private lateinit var list: RecyclerView
    /**
     * Read from the list's resources, so it is usable only after openSelectPage has set list.
     */
    private val dp get() = list.resources.displayMetrics.density

    @After
    fun tearDown() = page.host.stop()

    /** alice's Sales team, where bob has sent six notes, and its Select page once it shows all nine messages. */
    private fun openSelectPage(): MergerImageItemDecoration {
        page = ChatPage()
        // The chat already holds three messages, so with these six the page must list nine. Note 0
        // lands at position 3.
        repeat(6) { page.send("msgType" to 1, "text" to "Note $it") }
        assertTrue(page.host.runUntil { page.adapter().itemCount == 9 })
        // Select opens the ContainerActivity that hosts the page.
        page.fragment.requireView().findViewById<View>(R.id.chat_select).performClick()
        assertTrue(page.host.runUntil { page.host.current is ContainerActivity })
        val fragment = (page.host.current as FragmentActivity).supportFragmentManager.fragments.single() as MergerImageFragment
        list = fragment.requireView().findViewById(R.id.merger_message_list)
        // Waits until all nine rows are listed and the decoration is attached as the only one.
        assertTrue(page.host.runUntil { list.adapter!!.itemCount == 9 && list.itemDecorationCount == 1 })
        return list.getItemDecorationAt(0) as MergerImageItemDecoration
    }

    /** Scrolls row position to top (dp) of the list and lets it draw. */
    private fun scroll(position: Int, top: Int) {
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, (top * dp).toInt())
        // Waits until the first child is that row and its top sits at the offset in pixels,
        // rounded as in the call above.
        assertTrue(page.host.runUntil { list.getChildAt(0)?.let { list.getChildAdapterPosition(it) == position && it.top == (top * dp).toInt() } == true })
        // Called with no condition, it lets a few frames draw before pixels are read.
        page.host.runUntil(0.2)
    }

    /**
     * Draws the whole list into a new ARGB bitmap on every call and reads the colour at the
     * truncated pixel coordinates.
     */
    private fun pixel(x: Float, y: Float): Int =
        Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888).also { list.draw(Canvas(it)) }.getPixel(x.toInt(), y.toInt())

    @Test
    fun theFirstVisibleRowsCheckboxFloatsAndPicksItAndForwardSendsThePickedMergedIntoTheChatPicked() {
        val decoration = openSelectPage()
        // Note 0, at position 3, has its top 10dp above the list, so it is the first visible row.
        scroll(3, -10)
        // Inside the floating checkbox (28dp in, 15dp down, 30dp wide) and below where Note 0's own would be.
        val x = 43 * dp
        val y = 40 * dp
        // The row's own checkbox is hidden while the floating one covers it.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.msg_select).visibility)
        // The grey fill before the tap.
        assertEquals(Color.rgb(0xC4, 0xC9, 0xD1), pixel(x, y))
        val now = SystemClock.uptimeMillis()
        // Down and up 50 ms apart at the same point go to the list itself, reaching the hit test
        // on the floating checkbox.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        page.host.runUntil(0.2)
        // The decoration records the tapped row, position 3, and draws it blue afterwards.
        assertEquals(3, decoration.position)
        assertEquals(Color.rgb(0x1E, 0x6F, 0xE8), pixel(x, y))
        // Clicking row 4 picks Note 1 as well.
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()

        val selectPage = page.host.current
        selectPage.findViewById<View>(R.id.merger_forward).performClick()
        val dialog = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }
        // Waits for a showing AlertDialog whose chat list is not empty.
        assertTrue(page.host.runUntil { dialog()?.listView?.adapter?.isEmpty == false })
        val chats = dialog()!!.listView
        // Clicks the entry whose item equals that chat name.
        chats.performItemClick(null, (0 until chats.count).first { chats.getItemAtPosition(it) == "Steady Trading" }, 0)
        // The forward closes the Select page and leaves a ChatActivity current.
        assertTrue(page.host.runUntil { page.host.current is ChatActivity && selectPage.isFinishing })
        val chat = (page.host.current as ChatActivity).supportFragmentManager.fragments.single() as TUIGroupChatFragment
        val messages = { (chat.requireView().findViewById<RecyclerView>(R.id.chat_message_list).adapter as MessageAdapter).data }
        // Type 10 is the merged message.
        assertTrue(page.host.runUntil { messages().any { it.msgType == 10 } })
        val merged = messages().single { it.msgType == 10 }
        // It goes into g-101-all, and its extra names the source chat.
        assertEquals("g-101-all" to "Chat history of Sales team", merged.groupId to merged.extra)
        // content is a JSON array of the picked messages, in order Note 0, Note 1.
        assertEquals(listOf("Note 0", "Note 1"), JsonParser.parseString(merged.content).asJsonArray.map { it.asJsonObject["text"].asString })
    }

    @Test
    fun theBandIsTallerAtTheFirstRowAndShrinksAsItsRowScrollsUp() {
        val decoration = openSelectPage()
        // Scans y from -100 to 100dp at x 43dp and returns the first whole dp the hit test
        // accepts, which is the checkbox top. first() throws if none is hit.
        val checkboxTop = { (-100..100).first { decoration.isClickSelectImage(43 * dp, it * dp) } }
        // The row height in dp, truncated.
        val height = { position: Int -> (list.findViewHolderForAdapterPosition(position)!!.itemView.height / dp).toInt() }
        // The first row: a band of 60dp + 12dp, the checkbox centred in it and 12dp lower.
        scroll(0, 0)
        // A band of 72dp from 0: centred, the top is (72 - 30) / 2 = 21, plus 12 gives 33.
        assertEquals(33, checkboxTop())
        // Its bottom 80dp down: the band ends 20dp above it, 60dp, and the checkbox goes up with it.
        scroll(0, 80 - height(0))
        // The band runs from -12dp to 60dp: -12 + 21 + 12 = 21.
        assertEquals(21, checkboxTop())
        scroll(0, 50 - height(0))
        // With the bottom 50dp down, the band ends at 30dp and starts at -42dp: -42 + 21 + 12 =
        // -9, partly above the list.
        assertEquals(-9, checkboxTop())
        // Any other row: a band of 60dp, the checkbox centred in it.
        scroll(1, 0)
        // (60 - 30) / 2 = 15, with no extra 12dp.
        assertEquals(15, checkboxTop())
    }
}
