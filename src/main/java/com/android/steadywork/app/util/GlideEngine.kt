/*
 * Loads images for the picture selector through Glide, using the one shared instance that
 * getInstance returns. Each load method checks the context with assertValidRequest first. Album
 * covers reuse the grid-cell style.
 */
package com.android.steadywork.app.util

import android.content.Context
import android.widget.ImageView
import com.android.steadywork.R
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

/** The picture selector's image loader: Glide, skipping requests for a screen already gone. */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String?, imageView: ImageView) {
        if (ActivityCompatHelper.assertValidRequest(context)) {
            Glide.with(context).load(url).into(imageView)
        }
    }

    /**
     * override caps decoding at maxWidth × maxHeight, so a large picture is not loaded at full
     * resolution.
     */
    override fun loadImage(context: Context, imageView: ImageView, url: String?, maxWidth: Int, maxHeight: Int) {
        if (ActivityCompatHelper.assertValidRequest(context)) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
        }
    }

    override fun loadAlbumCover(context: Context, url: String?, imageView: ImageView) {
        loadGridImage(context, url, imageView)
    }

    override fun loadGridImage(context: Context, url: String?, imageView: ImageView) {
        if (ActivityCompatHelper.assertValidRequest(context)) {
            // Grid cells are decoded at 200×200 and center-cropped, and a placeholder shows until
            // the picture arrives.
            Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.drawable.ps_image_placeholder).into(imageView)
        }
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    companion object {
        /**
         * Created eagerly and shared by all callers; the private constructor keeps anyone else
         * from making another engine.
         */
        private val instance = GlideEngine()

        fun getInstance(): GlideEngine = instance
    }
}
