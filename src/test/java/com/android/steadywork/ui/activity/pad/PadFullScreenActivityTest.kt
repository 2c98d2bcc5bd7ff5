/*
 * Opens PadFullScreenActivity on a tablet-sized configuration set by the qualifiers. It checks two
 * cases: a navId extra puts that graph's page into pad_container inside PadMainFullScreenFragment,
 * and an intent without navId finishes the activity.
 */
package com.android.steadywork.ui.activity.pad

import android.content.Intent
import com.android.steadywork.R
import com.android.steadywork.ui.fragment.me.SettingFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp")
class PadFullScreenActivityTest {

    /**
     * Idling the main looper after setup runs the fragment work posted during creation. The
     * lookups by id depend on it.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(PadFullScreenActivity::class.java, intent).setup().also {
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }.get()

    @Test
    fun itShowsThePageOfItsNavIdAcrossTheScreen() {
        val page = open(Intent(RuntimeEnvironment.getApplication(), PadFullScreenActivity::class.java).putExtra("navId", R.navigation.nav_setting))
        val full = page.supportFragmentManager.findFragmentById(R.id.fragment_full_screen) as PadMainFullScreenFragment
        assertTrue(full.childFragmentManager.findFragmentById(R.id.pad_container) is SettingFragment)
        assertTrue(!page.isFinishing)
    }

    @Test
    fun withoutANavIdItCloses() {
        assertTrue(open(Intent(RuntimeEnvironment.getApplication(), PadFullScreenActivity::class.java)).isFinishing)
    }
}
