/*
 * Signs in with extra members added to tenant 101's seed data and opens contacts from the drawer.
 * From there it reaches friends, friend applications and three user pickers. checkGroups does most
 * of the checking: it compares the adapter's group names, then drives the list's first item
 * decoration directly, measuring item offsets and recording what onDraw and onDrawOver paint on a
 * Recorder. It does this by day and with a copy built for night mode. page waits for the
 * ContainerActivity's list fragment to have data and rows laid out.
 */
package com.android.steadywork.ui.fragment.contact

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import c8.DensityUtil
import com.android.steadywork.AppHost
import com.android.steadywork.R
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.ui.activity.ContainerActivity
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.adapter.friend.BaseAdapter
import com.android.steadywork.ui.fragment.friend.FriendsApplicationFragment
import com.android.steadywork.ui.fragment.friend.FriendsFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContactListFragmentTest {
    private var host: AppHost? = null

    @After
    fun tearDown() {
        host?.stop()
    }

    /** Draws nothing; keeps the bands and texts drawn, with their colours. */
    private class Recorder : Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888)) {
        /**
         * Only drawRect and drawText are overridden, keeping top and bottom with the paint colour.
         * Other drawing calls are neither recorded nor blocked.
         */
        val rects = ArrayList<Pair<List<Float>, Int>>()
        val texts = ArrayList<Pair<String, Int>>()

        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            rects += listOf(top, bottom) to paint.color
        }

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text to paint.color
        }
    }

    /**
     * These 14 names, together with tenant 101's seeded members, make the 17 entries of groups101.
     * "9 Lives Cafe" starts with a digit and is expected last, under "#".
     */
    private val names101 = listOf("Aaron Ong", "Amy Koh", "Ben Tay", "Brenda Ho", "Carl Yeo", "Dina Sim",
        "Dora Lee", "Evan Goh", "Eve Chua", "Farah Ali", "Gina Poh", "Henry Lau", "Ivy Ng", "9 Lives Cafe")
    private val groups101 = "A A A B B B C C D D E E F G H I #".split(" ")

    /** Signs alice in, with more members in company 101 and [edit] done to the seed data; opens the contacts from the drawer. */
    private fun openContacts(edit: (File, JsonArray) -> Unit = { _, _ -> }): ContactListFragment {
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = AppHost { data ->
            val members = JsonParser.parseString(File(data, "members.json").readText()).asJsonArray
            // Member ids are "x" plus the index. For example, index 2 is "Ben Tay", whose imUserId
            // is "im-101-x2", the id the picker test expects back.
            names101.forEachIndexed { i, name -> members.add(member(101, "x$i", name)) }
            // The edit runs after the added names and before the file is written, so tests can
            // append more members.
            edit(data, members)
            File(data, "members.json").writeText(members.toString())
        }.also { host = it }.launch()
        h.signIn("alice", "alice123")
        assertTrue(h.runUntil(15.0) { h.controllers.any { it.get() is MainActivity } })
        h.runUntil(1.0)
        // Clicks the last MainActivity among the controllers rather than the current activity.
        h.controllers.map { it.get() }.last { it is MainActivity }.findViewById<View>(R.id.tv_contacts).performClick()
        return page()
    }

    private fun member(tenantId: Int, id: String, name: String) = JsonObject().apply {
        addProperty("tenantId", tenantId)
        addProperty("steadyWorkId", "sw-$id")
        addProperty("steadyWorkUserId", "$tenantId-$id")
        addProperty("imUserId", "im-$tenantId-$id")
        addProperty("nickName", name)
        addProperty("postName", "Staff")
    }

    /** The list page shown, once its rows have loaded. */
    private fun page(): ContactListFragment {
        val h = host!!
        var page: ContactListFragment? = null
        assertTrue(h.runUntil {
            // The takeIf keeps waiting until the adapter has data and the RecyclerView has
            // children. Rows that are not loaded yet would break offset and draw checks.
            page = ((h.current as? ContainerActivity)?.supportFragmentManager?.findFragmentById(R.id.container)
                as? ContactListFragment)?.takeIf { it.adapter.data.isNotEmpty() && it.mDatabind.recyclerView.childCount > 0 }
            page != null
        })
        return page!!
    }

    /**
     * Each pair is (band colour, text colour).
     */
    private val day = Color.WHITE to Color.parseColor("#2D2D2D")
    private val night = Color.parseColor("#171717") to Color.WHITE

    /**
     * Checks the page's decoration: the rows' groups, a band's offset above each group's first row
     * only (none for header and footer rows), the band drawn there, the pinned header at the top
     * (full, then pushed up by the next group; none over a header row), and its colours by day and
     * by night.
     */
    private fun checkGroups(list: RecyclerView, groups: List<String>, dayColours: Pair<Int, Int>, nightColours: Pair<Int, Int>,
                            knowsRows: Boolean = true) {
        val adapter = list.adapter as BaseAdapter<*>
        assertEquals(groups, adapter.data.indices.map { adapter.getGroupName(it) })
        val decoration = list.getItemDecorationAt(0)
        val state = RecyclerView.State()
        // The band is 35dp in pixels. Offsets, band rectangles and pinned header heights are all
        // compared with it.
        val band = DensityUtil.dpToPx(35f)
        val headers = adapter.headerLayoutCount
        // Takes a data index, not a layout position. It is true at 0 and where the group changes;
        // for groups101 that is 0, 3, 6, 8 and so on.
        fun first(i: Int) = i in groups.indices && (i == 0 || groups[i] != groups[i - 1])
        // Only the top offset is checked. The band sits above a group's first row.
        fun offset(view: View) = Rect().also { decoration.getItemOffsets(it, view, list, state) }.top
        fun draw(over: Boolean, d: RecyclerView.ItemDecoration = decoration) =
            Recorder().also { if (over) d.onDrawOver(it, list, state) else d.onDraw(it, list, state) }
        // Scrolls to the top, then down half a screen at a time until row i plus the headers is
        // bound. It then places that row's bottom at y.
        fun bringBottom(i: Int, y: Int) {
            list.scrollBy(0, -100_000)
            while (list.findViewHolderForAdapterPosition(i + headers) == null) list.scrollBy(0, list.height / 2)
            list.scrollBy(0, list.findViewHolderForAdapterPosition(i + headers)!!.itemView.bottom - y)
        }

        // A 20px footer is added only when knowsRows is true. The final check needs the footer to
        // get no offset.
        val footer = View(list.context).apply { minimumHeight = 20 }
        if (knowsRows) adapter.addFooterView(footer)
        // At the top, a header row gets no offset and nothing is pinned over it.
        if (headers > 0) {
            list.scrollBy(0, -100_000)
            assertEquals(0, offset(list.getChildAt(0)))
            assertTrue(draw(true).rects.isEmpty())
        }
        for (i in 0 until list.childCount) {
            val view = list.getChildAt(i)
            assertEquals(if (first(list.getChildLayoutPosition(view) - headers)) band else 0, offset(view))
        }
        // The last data index before a new group starts. For groups101 that is 15, the "I" row
        // before "#". With its bottom at band/2, the pinned header is pushed up to the range 0 to
        // band/2.
        val last = (0 until groups.size - 1).first { first(it + 1) }
        bringBottom(last, band / 2)
        draw(true).run {
            assertEquals(listOf(0f, (band / 2).toFloat()) to dayColours.first, rects.single())
            assertEquals(groups[last] to dayColours.second, texts.single())
        }
        // Builds a night copy of the decoration through its public Context constructor, using a
        // context with night uiMode. The decoration class must have such a constructor.
        val night = decoration.javaClass.getConstructor(Context::class.java).newInstance(list.context.createConfigurationContext(
            Configuration(list.context.resources.configuration).apply { uiMode = Configuration.UI_MODE_NIGHT_YES }))
        assertEquals(listOf(0f, (band / 2).toFloat()) to nightColours.first, draw(true, night).rects.single())
        assertEquals(groups[last] to nightColours.second, draw(true, night).texts.single())
        // onDraw paints a band from top minus band to top above the next group's first row, with
        // that group's name.
        val top = list.findViewHolderForAdapterPosition(last + 1 + headers)!!.itemView.top.toFloat()
        draw(false).run {
            assertTrue(rects.contains(listOf(top - band, top) to dayColours.first))
            assertTrue(texts.contains(groups[last + 1] to dayColours.second))
        }
        // Row last+1 sits near the top with its bottom at band/2. No following group pushes the
        // header up, so it is drawn in full, 0 to band.
        bringBottom(last + 1, band / 2)
        assertEquals(listOf(0f, band.toFloat()) to (groups[last + 1] to dayColours.second),
            draw(true).run { rects.single().first to texts.single() })
        @Suppress("UNCHECKED_CAST")
        (adapter as BaseAdapter<ContactUserBean>).run {
            // The row is removed again right away, so the later footer check sees the same data.
            addData(0, data[0])
            assertEquals(1, draw(true).rects.size) // drawn before the layout that places the new row
            removeAt(0)
        }
        if (knowsRows) {
            // Scrolls to the end. The footer's parent view must get a zero offset.
            list.scrollBy(0, 100_000)
            assertEquals(0, offset(footer.parent as View))
        }
    }

    @Test
    fun contactsListTheCompanyByLetterAndOpenTheFriends() {
        val page = openContacts()
        assertEquals("Contacts", page.mDatabind.tvTitle.text.toString())
        // The seeded "Alice Tan" sorts between the added names.
        assertEquals(listOf("Aaron Ong", "Alice Tan", "Amy Koh", "Ben Tay"), page.adapter.data.take(4).map { it.nickName })
        checkGroups(page.mDatabind.recyclerView, groups101, day, night)
        // The first header row opens FriendsFragment.
        page.adapter.headerLayout!!.getChildAt(0).performClick()
        assertTrue(host!!.runUntil { host!!.current.intent.getStringExtra("fragmentName") == FriendsFragment::class.java.canonicalName })
    }

    @Test
    fun friendsAndTheirApplicationsOpenFromTheContacts() {
        // Adds ten tenant-102 members as friends and as applications. The first three have status
        // 0 and the rest status 2. With the seeded data they give "D K K …" for friends, and 3
        // Waiting plus 8 Handled applications.
        val names = "Kai Tan,Kim Loh,Lara Wu,Leo Sim,Max Ong,Mia Teo,Ned Yap,Nia Ho,Oli Chan,Pam Lee".split(",")
        openContacts { data, members ->
            val friends = JsonParser.parseString(File(data, "friends.json").readText()).asJsonObject
            names.forEachIndexed { i, name ->
                members.add(member(102, "f$i", name))
                friends.getAsJsonArray("friends").add(JsonObject().apply {
                    addProperty("imUserId", "im-101-1")
                    addProperty("friendImUserId", "im-102-f$i")
                })
                friends.getAsJsonArray("applications").add(JsonObject().apply {
                    addProperty("imUserId", "im-101-1")
                    addProperty("friendImUserId", "im-102-f$i")
                    addProperty("message", "Hi from $name")
                    addProperty("status", if (i < 3) 0 else 2)
                })
            }
            File(data, "friends.json").writeText(friends.toString())
        }.adapter.headerLayout!!.getChildAt(0).performClick()
        val friends = page()
        assertTrue(friends is FriendsFragment)
        checkGroups(friends.mDatabind.recyclerView, "D K K L L M M N N O P".split(" "), day, night)
        friends.adapter.headerLayout!!.getChildAt(0).performClick()
        val applications = page()
        assertTrue(applications is FriendsApplicationFragment)
        // Index 0 is the first waiting application. Index 3 is the first handled one, which comes
        // from the seed data.
        assertEquals(listOf("Hi from Kai Tan", "Devi from Harbour Logistics"), applications.adapter.data.let { listOf(it[0], it[3]) }
            .map { (it as com.android.steadywork.data.model.bean.contact.FriendApplicationBean).message })
        // Applications use the same colours by day and by night.
        val grey = Color.WHITE to Color.parseColor("#747683")
        checkGroups(applications.mDatabind.recyclerView, List(3) { "Waiting" } + List(8) { "Handled" }, grey, grey)
    }

    @Test
    fun calendarAndSchedulePickersHandBackThePickedUsers() {
        val contacts = openContacts()
        // the rows above the contacts: the calendar's picker, the calendar's share picker, the schedule's picker
        val pickers = listOf(night to true, night to false, (Paint().color to Color.WHITE) to true)
        pickers.forEachIndexed { index, expected ->
            contacts.adapter.headerLayout!!.getChildAt(index + 1).performClick()
            val page = page()
            val list = page.mDatabind.recyclerView
            val dayColours = if (index == 2) 0 to Color.parseColor("#171717") else day
            checkGroups(list, groups101, dayColours, expected.first, expected.second)
            list.scrollBy(0, -100_000)
            // Rows 0, 3, 0, 1 are clicked, so row 0 is picked and unpicked. The result lists row
            // 3, "im-101-x2", then row 1, "im-101-1", in the order picked.
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            // Waits until row 1's checkbox shows as checked before confirming.
            assertTrue(host!!.runUntil { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.widget.CheckBox>(R.id.cb_pick).isChecked })
            val activity = host!!.current
            page.mDatabind.btnConfirm.performClick()
            // Confirming sets RESULT_OK with the imUserIds list and finishes the picker.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals(listOf("im-101-x2", "im-101-1"), shadowOf(activity).resultIntent.getStringArrayListExtra("imUserIds"))
            assertTrue(activity.isFinishing)
        }
    }
}
