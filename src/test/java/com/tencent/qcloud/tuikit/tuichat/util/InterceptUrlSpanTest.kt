/*
 * Checks where tapping a link handled by InterceptUrlSpan leads. A shared link in a sent text
 * message opens WebCloudActivity for tenant 101, and a meeting link opens the meeting detail
 * screen or, on a wide screen, posts a MeetingDetailBus; any other link opens WebH5Activity. The
 * first test runs a whole ChatPage, while the second clicks spans directly on a bare Activity and
 * reads the started intents from Robolectric's shadow.
 */
package com.tencent.qcloud.tuikit.tuichat.util

import android.app.Activity
import android.text.Spanned
import android.widget.TextView
import com.android.steadywork.data.model.bean.bus.MeetingDetailBus
import com.android.steadywork.ui.activity.ContainerActivity
import com.android.steadywork.ui.activity.h5.WebCloudActivity
import com.android.steadywork.ui.activity.h5.WebH5Activity
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter
import com.tencent.qcloud.tuikit.tuichat.ui.page.ChatPage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterceptUrlSpanTest {
    private var page: ChatPage? = null

    @After
    fun tearDown() {
        page?.host?.stop()
    }

    @Test
    fun aLinkInATextMessageOpensInsideTheAppForTheChatsCompany() {
        val page = ChatPage().also { page = it }
        val link = "https://cloud.steady.example/s/9?shareKey=abc"
        val text = page.row(page.send("msgType" to 1, "text" to "Files: $link")).itemView.findViewById<TextView>(R.id.tv_msg)
        (text.text as Spanned).getSpans(0, text.length(), InterceptUrlSpan::class.java).single().onClick(text)
        assertTrue(page.host.runUntil { page.host.current is WebCloudActivity })
        assertEquals(link to 101, page.host.current.intent.let { it.getStringExtra("url") to it.getIntExtra("tenantId", 0) })
    }

    private val buses = ArrayList<MeetingDetailBus>()

    @Subscribe
    fun onEvent(bus: MeetingDetailBus) {
        buses += bus
    }

    @Test
    fun aMeetingLinkOpensTheMeetingOrOnAPadAsksForItAndAnyOtherLinkTheWebPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set on the shared ChatPresenter so that the later expectation can find 102 in the
        // WebH5Activity intent.
        ChatPresenter.chatTenantId = 102
        InterceptUrlSpan("https://meet.steady.example/steady-work-meeting/88001/").onClick(TextView(activity))
        // nextStartedActivity pops the oldest intent that was started and not yet read, so each
        // check sees the intent of the click just before it.
        val meeting = shadowOf(activity).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, meeting.component!!.className)
        // The meeting number is expected from the path segment after steady-work-meeting, with the
        // trailing slash dropped.
        assertEquals(MeetingDetailFragment::class.java.canonicalName to "88001",
            meeting.getStringExtra("fragmentName") to meeting.getBundleExtra("bundle")!!.getString("meetingNum"))
        InterceptUrlSpan("https://news.steady.example/today").onClick(TextView(activity))
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(WebH5Activity::class.java.name, "https://news.steady.example/today", 102),
            listOf(web.component!!.className, web.getStringExtra("page"), web.getIntExtra("tenantId", 0)))
        RuntimeEnvironment.setQualifiers("sw600dp")
        EventBus.getDefault().register(this)
        InterceptUrlSpan("https://meet.steady.example/steady-work-meeting/88002").onClick(TextView(activity))
        EventBus.getDefault().unregister(this)
        assertEquals(com.android.steadywork.R.id.MeetingDetailFragment to "88002", buses.single().let { it.navId to it.bundle!!.getString("meetingNum") })
    }
}
