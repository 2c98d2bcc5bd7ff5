package com.android.steadywork.app.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/** The image loader of the image preview: loads with Glide, with the default image set here. */
class PreviewZoomMediaLoader {

    @DrawableRes
    private var defaultHeader: Int = 0

    /** The image shown while loading and when an image can't be loaded (0: none). */
    fun setDefaultHeader(@DrawableRes drawable: Int) {
        defaultHeader = drawable
    }

    /** Loads the image at path (a URL or file) into imageView, for the preview page fragment. */
    fun displayImage(fragment: Fragment, path: String, imageView: ImageView) {
        val request = Glide.with(fragment).load(path)
        if (defaultHeader != 0) {
            request.placeholder(defaultHeader).error(defaultHeader).into(imageView)
        } else {
            request.into(imageView)
        }
    }
}
