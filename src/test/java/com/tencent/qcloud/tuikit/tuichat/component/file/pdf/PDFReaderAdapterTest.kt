/*
 * Checks that PDFReaderAdapter's holder for a position shows exactly the bitmap at that index of
 * the page list.
 */
package com.tencent.qcloud.tuikit.tuichat.component.file.pdf

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PDFReaderAdapterTest {
    @Test
    fun bindsEachPageBitmapToItsRow() {
        // The two bitmaps differ in size, so binding the wrong page would be visible.
        val pages = listOf(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        // The adapter is given a copy, so pages keeps the original bitmaps for the identity check.
        val adapter = PDFReaderAdapter(pages.toMutableList())
        val parent = RecyclerView(RuntimeEnvironment.getApplication())
        parent.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(parent.context)
        // Creates the holder with the view type for position 1, as RecyclerView would before
        // binding.
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1))
        adapter.onBindViewHolder(holder, 1)
        val image = holder.itemView as ImageView
        // assertSame requires the very same Bitmap instance, not just an equal one.
        assertSame(pages[1], (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap)
    }
}
