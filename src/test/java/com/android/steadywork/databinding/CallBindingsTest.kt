/*
 * Inflates the generated bindings for the incoming-call screen and for the small and big call
 * notifications under Robolectric, and checks that each named view property is found. It also
 * checks that bind reports a missing view by its full resource name.
 */
package com.android.steadywork.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallBindingsTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun bindingsInflateTheirLayoutsAndFindEveryView() {
        val incoming = ActivityIncomingCallBinding.inflate(inflater)
        listOf(incoming.btnAccept, incoming.btnDecline, incoming.tvCallContent, incoming.tvCallerName)
            .forEach { assertNotNull(it) }
        val small = LayoutCallInNotificationBinding.inflate(inflater)
        listOf(small.acceptIcon, small.acceptUnlock, small.declineIcon, small.notificationContent,
            small.notificationTitle).forEach { assertNotNull(it) }
        // Inflated without a parent, the binding's root is its own root view.
        assertSame(small.root, small.rootView)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // With attachToParent true, the inflated root is added to the FrameLayout as its first
        // child.
        val big = LayoutCallInBigNotificationBinding.inflate(inflater, parent, true)
        listOf(big.acceptBtn, big.acceptUnlock, big.declineBtn, big.notificationContent,
            big.notificationTitle).forEach { assertNotNull(it) }
        assertSame(big.root, parent.getChildAt(0))
    }

    @Test
    fun bindReportsTheFirstMissingViewByName() {
        val root = LayoutCallInNotificationBinding.inflate(inflater).root
        // With notification_title removed, bind throws a NullPointerException whose message gives
        // the id as package:id/name.
        root.removeView(root.findViewById(com.android.steadywork.R.id.notification_title))
        val error = runCatching { LayoutCallInNotificationBinding.bind(root) }.exceptionOrNull()
        assertTrue(error is NullPointerException)
        assertEquals("Missing required view with ID: com.android.steadywork:id/notification_title", error!!.message)
    }
}
