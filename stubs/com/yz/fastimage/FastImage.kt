// Stand-in for the FastImage library (not served by any registry): loads a named image (as
// FastImageView.setImageName finds it) into an ImageView, or as a bitmap.
package com.yz.fastimage

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap

object FastImage {
    @JvmStatic
    fun loadImage(context: Context, name: String?, imageView: ImageView) = a_2.v(context, name, imageView, true)

    /** The named image drawn at its own size, or null when there is none. */
    @JvmStatic
    fun getBitmap(context: Context, name: String): Bitmap? =
        FastImageView(context).apply { setImageName(name) }.drawable?.toBitmap()
}
