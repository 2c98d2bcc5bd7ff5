/*
 * Binds type-54 share cards and checks the title and icon colour of the single entry for one file,
 * for one folder and for several files.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.tencent.qcloud.tuikit.tuichat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareCloudMessageHolderTest {
    /** The card's one entry: its title and its icon's colour. */
    private fun entry(vararg files: Map<String, Any>): Pair<String, Int> {
        val card = bindMessage(54, json("shareList" to files.toList()))
        // GradientDrawable.getColor gives a ColorStateList, or null when no single colour was set,
        // in which case !! fails the test; otherwise its defaultColor is compared.
        val icon = card.itemView.findViewById<ImageView>(R.id.iv_file_icon).drawable as GradientDrawable
        return card.text(R.id.tv_file_title).text.toString() to icon.color!!.defaultColor
    }

    @Test
    fun oneFileShowsItsTypeAndMoreShowAsAFolderWithTheirCount() {
        val folder = 0xFFF5B945.toInt()
        assertEquals("report.pdf" to 0xFFE53935.toInt(), entry(mapOf("name" to "report.pdf")))
        assertEquals("Designs" to folder, entry(mapOf("name" to "Designs", "isFolder" to true)))
        // Three items are expected as the first name plus ' (3 items)' with the folder colour,
        // even though the first item is a PDF.
        assertEquals("report.pdf (3 items)" to folder, entry(mapOf("name" to "report.pdf"), mapOf("name" to "b.doc"), mapOf("name" to "c")))
    }
}
