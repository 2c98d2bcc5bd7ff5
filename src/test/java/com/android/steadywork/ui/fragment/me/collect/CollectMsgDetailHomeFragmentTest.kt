/*
 * Tests the collected-messages screens from MainActivity's drawer. These are the list, the detail
 * page whose child page depends on the message type, and its menu actions for forward and remove.
 * The helpers sign alice in, search the current activity's fragment tree for the last resumed
 * fragment of a given class, and read each list row's text. They also tap entries in the latest
 * AlertDialog. Two tests run with tablet qualifiers, so the same flows go through
 * PadFullScreenActivity instead of a separate activity for each page.
 */
package com.android.steadywork.ui.fragment.me.collect

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.R
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.ContainerActivity
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.activity.pad.PadFullScreenActivity
import com.google.gson.Gson
import com.im.imsdk.message.Message
import com.im.imsdk.v1.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CollectMsgDetailHomeFragmentTest {
    /**
     * Assigned in openCollected, so each test must call that before tearDown stops the host.
     */
    private lateinit var host: AppHost

    @After
    fun tearDown() {
        host.stop()
    }

    /** Alice's app from the launcher to MainActivity, then the drawer's collected messages. */
    private fun openCollected(): MainActivity {
        CacheUtil.setPrivacyAgreementStatus(true)
        host = AppHost().launch()
        host.signIn("alice", "alice123")
        // The wait also covers the IM socket, because the collected list and the forward targets
        // need the IM connection.
        assertTrue(host.runUntil(30.0) { host.controllers.any { it.get() is MainActivity } && com.im.imsdk.socket.IMWebSocketClient.isAvailable })
        // Runs the host for one more second so that work started after connecting can settle
        // before the drawer is used.
        host.runUntil(1.0)
        // Several MainActivity controllers can exist, and the last one is the newest.
        val main = host.controllers.map { it.get() }.last { it is MainActivity } as MainActivity
        main.findViewById<View>(R.id.tv_collect).performClick()
        return main
    }

    /**
     * Returns the given fragments followed by their descendants, and only goes into children of
     * fragments that are added. For example, a list [A] where A holds B gives [A, B].
     */
    private fun fragments(f: List<Fragment>): List<Fragment> = f + f.filter { it.isAdded }.flatMap { fragments(it.childFragmentManager.fragments) }

    private inline fun <reified T : Fragment> shown(): T? =
        fragments((host.current as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments ?: emptyList())
            .lastOrNull { it is T && it.isResumed } as T?

    private fun rows(): List<String> = shown<CollectMsgListFragment>()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_content).text.toString() }
    } ?: emptyList()

    private fun pick(text: String) {
        // Looks up the latest showing AlertDialog on each call, so a second dialog opened after
        // the first one is found as well.
        val dialog = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }
        // Waits until the dialog's items are loaded, because an empty adapter would make the
        // position search below fail.
        assertTrue(host.runUntil { dialog()?.listView?.adapter?.isEmpty == false })
        val list = dialog()!!.listView
        // first throws if no item equals text, which fails the test with the dialog's items not
        // matching.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == text }, 0)
    }

    /** Taps the row of text in the list; the detail shows shown; then the detail's menu action. */
    private fun openAndAct(text: String, action: String, shown: String = text): CollectMsgDetailHomeFragment {
        // The row may only appear after the list loads, so the test polls until it does.
        assertTrue(host.runUntil { text in rows() })
        val list = shown<CollectMsgListFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // rows() reads children in order, so its index is also the child's position in the
        // RecyclerView.
        list.getChildAt(rows().indexOf(text)).performClick()
        // Checks the base class first, because any type-specific detail page counts as loaded.
        assertTrue(host.runUntil { shown<MsgDetailFragment>() != null })
        val detail = shown<CollectMsgDetailHomeFragment>()!!
        // The detail can show text different from the row. For example, the row "[Cloud drive]
        // quotation.pdf" shows "quotation.pdf" on its detail.
        assertTrue(shown in host.screenTexts())
        detail.requireView().findViewById<View>(R.id.iv_right).performClick()
        pick(action)
        return detail
    }

    @Test
    fun aCollectedMessageOpensFromTheDrawerAndIsForwardedToTheChatPicked() {
        openCollected()
        // Checks the seeded collection and its order before acting on it.
        assertTrue(host.runUntil { rows() == listOf("contract.pdf", "[Cloud drive] quotation.pdf", "Morning! The quotation for Harbour is ready.") })
        val page = host.current
        openAndAct("[Cloud drive] quotation.pdf", "Forward", "quotation.pdf")
        // The cloud-drive entry has to open its own detail page type, not the text page.
        assertTrue(shown<MsgDetailFragment>() is CloudMsgDetailFragment)
        // Forward opens a second dialog, and this picks the chat to send to.
        pick("Sales team")
        // Forwarding counts as done only when both the chat opens and the sent toast is shown.
        assertTrue(host.runUntil { host.current is ChatActivity && ShadowToast.showedToast(page.getString(R.string.collect_forward_sent)) })
        assertEquals("g-101-sales", host.current.intent.getStringExtra("groupId"))
        // The collected-messages container closes itself after forwarding.
        assertTrue(host.controllers.map { it.get() }.last { it is ContainerActivity }.isFinishing)
    }

    @Test
    fun removeTakesItOutOfTheCollectionAndClosesThePage() {
        openCollected()
        openAndAct("contract.pdf", "Remove from collection")
        val detailPage = host.current
        assertTrue(host.runUntil { detailPage.isFinishing })
        // The test destroys the finished detail activity's controller by hand and drops it from
        // the list, so that host.current falls back to the container underneath.
        host.controllers.last { it.get() === detailPage }.pause().stop().destroy()
        host.controllers.removeAll { it.get() === detailPage }
        // Pausing and resuming the remaining container runs its resume path, which is where the
        // list reloads without the removed entry.
        host.controllers.last { it.get() is ContainerActivity && !it.get().isFinishing }.pause().resume()
        assertTrue(host.runUntil { rows().size == 2 && "contract.pdf" !in rows() })
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    fun onAPadTheCollectedMessagesPagesGoAcrossTheScreenAndForwardThroughTheirNavigation() {
        openCollected()
        // With the tablet qualifiers, the drawer entry opens the full-screen pad activity.
        assertTrue(host.runUntil { host.current is PadFullScreenActivity })
        val page = host.current
        openAndAct("Morning! The quotation for Harbour is ready.", "Remove from collection")
        // On a pad, removing an item closes only the detail pane, and the list in the same
        // activity shrinks from 3 to 2.
        assertTrue(host.runUntil { shown<CollectMsgDetailHomeFragment>() == null && rows().size == 2 })
        openAndAct("contract.pdf", "Forward")
        assertTrue(shown<MsgDetailFragment>() is FileMsgDetailFragment)
        pick("Steady Trading")
        // Forwarding from the pad closes the pad page and opens the chat.
        assertTrue(host.runUntil { host.current is ChatActivity && page.isFinishing })
        assertEquals("g-101-all", host.current.intent.getStringExtra("groupId"))
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    fun onAPadBackOnTheDetailReturnsToTheListAndBackOnTheListClosesThePage() {
        openCollected()
        assertTrue(host.runUntil { host.current is PadFullScreenActivity && rows().isNotEmpty() })
        val page = host.current as PadFullScreenActivity
        shown<CollectMsgListFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        assertTrue(host.runUntil { shown<CollectMsgDetailHomeFragment>() != null })
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.runUntil { shown<CollectMsgDetailHomeFragment>() == null && rows().isNotEmpty() })
        // The first back press only pops the detail pane, so the activity has to stay open.
        assertTrue(!page.isFinishing)
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun eachTypeGetsItsDetailPageAndAnyOtherTheTextPage() {
        openCollected()
        assertTrue(host.runUntil { rows().isNotEmpty() })
        shown<CollectMsgListFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        assertTrue(host.runUntil { shown<CollectMsgDetailHomeFragment>() != null })
        val detail = shown<CollectMsgDetailHomeFragment>()!!
        // Maps each msgType to the detail page it must get. Type 7 is not one of the listed types,
        // so it is expected to fall back to the text page.
        val expected = mapOf(1 to TextMsgDetailFragment::class, 3 to ImageMsgDetailFragment::class, 5 to VideoMsgDetailFragment::class,
            6 to FileMsgDetailFragment::class, 10 to MergeMsgDetailFragment::class, 11 to AttachmentTextMsgDetailFragment::class,
            12 to AttachmentTextMsgDetailFragment::class, 28 to AttachmentTextMsgDetailFragment::class, 54 to CloudMsgDetailFragment::class,
            99 to CustomEmojiMsgDetailFragment::class, 7 to TextMsgDetailFragment::class)
        for ((type, page) in expected) {
            // msgId and msgType both take the loop's type, so each message is distinct and its
            // text "t<type>" can be checked.
            val message = Gson().fromJson("{\"msgId\":$type,\"groupID\":\"g-101-sales\",\"tenantId\":101,\"sender\":\"im-101-2\",\"msgType\":$type,\"text\":\"t$type\"}", Message::class.java)
            detail.replaceChildFragment(ChatMessageParser.parseMessage(V2TIMMessage().apply { setMessage(message) }))
            // Runs the replace right away, so that findFragmentById sees the new child in this
            // loop pass.
            detail.childFragmentManager.executePendingTransactions()
            val child = detail.childFragmentManager.findFragmentById(R.id.collect_msg_container)!!
            assertEquals(page, child::class)
            // The cloud-drive page (54) and the custom emoji page (99) are exempt from showing the
            // message's text.
            if (type != 54 && type != 99) assertTrue("t$type" in host.views(child.requireView()).filterIsInstance<TextView>().map { it.text.toString() })
        }
    }
}
