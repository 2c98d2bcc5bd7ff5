// Stand-in for LINE's APNG library (com.linecorp.apng, not served by any registry): a decoded
// animated PNG. Playing its frames is a renderer's work: the stand-in draws the image's default
// (first) frame, which any PNG decoder reads, and keeps whether it was started.
package com.linecorp.apng

import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.DrawableWrapper

class ApngDrawable private constructor(drawable: BitmapDrawable) : DrawableWrapper(drawable), Animatable {
    private var running = false

    override fun start() {
        running = true
    }

    override fun stop() {
        running = false
    }

    override fun isRunning(): Boolean = running

    companion object {
        /** The APNG of the file at path; null when it is not an image. */
        @JvmStatic
        fun decode(path: String): ApngDrawable? =
            BitmapFactory.decodeFile(path)?.let { ApngDrawable(BitmapDrawable(null, it)) }
    }
}
