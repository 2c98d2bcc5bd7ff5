/*
 * Checks that AutoResizeTextView, measured with an exact width of 1000, reports the rounded-up
 * width of its single line instead.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AutoResizeTextViewTest {
    @Test
    fun widthShrinksToTheWidestLine() {
        val view = AutoResizeTextView(RuntimeEnvironment.getApplication())
        view.text = "short"
        // An EXACTLY spec would normally fix the width at 1000; the height is left unspecified.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val width = view.measuredWidth
        assertTrue(width in 1 until 1000)
        // The measured width equals the first line's width rounded up, for example 61.3 becomes
        // 62.
        assertEquals(Math.ceil(view.layout.getLineWidth(0).toDouble()).toInt(), width)
    }
}
