// Stand-in for the image editor library that the app reaches under the obfuscated name b_2 (not
// served by any registry): no editing screen; the editor saves the picture it was given, unchanged,
// to the output URI and hands it back as the edited one.
package com.imaging

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.luck.picture.lib.config.Crop
import java.io.File

object b_2 {
    /** The editor's tools, one flag bit each. */
    @JvmField
    val j = intArrayOf(1, 2, 4, 8, 16, 32, 64, 128, 256)

    /** The tools shown: the flags of [j] set in it. */
    var style = j.sum()
        private set

    /** Told the picture once it is saved. */
    abstract class a_2 {
        abstract fun onComplete(bitmap: Bitmap?)
    }

    fun f(style: Int) {
        this.style = style
    }

    /** Edits [bitmap] for [activity] into [output]; [width], [circle] and [height] shape the editor's crop frame. */
    @Suppress("UNUSED_PARAMETER")
    fun b(activity: Activity, bitmap: Bitmap, output: Uri, width: Int, circle: Boolean, height: Int, callback: a_2) {
        save(bitmap, output)
        Handler(Looper.getMainLooper()).post { callback.onComplete(bitmap) }
    }

    /** As [b], for [fragment], which also gets the edit's result (Crop.REQUEST_EDIT_CROP) with the output. */
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun c(fragment: Fragment, bitmap: Bitmap, output: Uri, width: Int, circle: Boolean, height: Int, callback: a_2) {
        save(bitmap, output)
        val result = Intent()
            .putExtra("com.yalantis.ucrop.OutputUri", output)
            .putExtra("com.yalantis.ucrop.ImageWidth", bitmap.width)
            .putExtra("com.yalantis.ucrop.ImageHeight", bitmap.height)
        Handler(Looper.getMainLooper()).post {
            callback.onComplete(bitmap)
            fragment.onActivityResult(Crop.REQUEST_EDIT_CROP, Activity.RESULT_OK, result)
        }
    }

    private fun save(bitmap: Bitmap, output: Uri) {
        File(output.path!!).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
