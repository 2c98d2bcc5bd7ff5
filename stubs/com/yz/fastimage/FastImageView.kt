// Stand-in for the FastImage library (not served by any registry): an ImageView that shows an
// image given by name. The name is looked up as a drawable resource (without its extension), an
// asset, or a file path; a URL or, once a base URL is set, a relative name is loaded with Glide.
// With none of these the view is left blank. Head images load the same way, and the corners can
// be rounded.
package com.yz.fastimage

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import java.io.File

class FastImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setImageName(name: String?) {
        if (name.isNullOrEmpty()) {
            setImageDrawable(null)
            return
        }
        val id = resources.getIdentifier(name.substringBeforeLast('.'), "drawable", context.packageName)
        if (id != 0) {
            setImageResource(id)
            return
        }
        val asset = try {
            context.assets.open(name).use { Drawable.createFromStream(it, name) }
        } catch (e: Exception) {
            null
        }
        when {
            asset != null -> setImageDrawable(asset)
            File(name).isFile -> setImageDrawable(Drawable.createFromPath(name))
            name.contains("://") -> Glide.with(this).load(name).into(this)
            headerUrl.isNotEmpty() -> Glide.with(this).load(headerUrl + name).into(this)
            else -> setImageDrawable(null)
        }
    }

    private val radii = FloatArray(8)
    private val clip = android.graphics.Path()

    /** Rounds the corners: top left, top right, bottom right, bottom left, in pixels. */
    fun i(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft).copyInto(radii)
        invalidate()
    }

    /** Shows a head image: an absolute URL, or a name relative to the header base URL. */
    fun setImageHeaderUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            setImageDrawable(null)
            return
        }
        Glide.with(this).load(if (url.contains("://")) url else headerUrl + url).into(this)
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        if (radii.any { it > 0f }) {
            clip.reset()
            clip.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radii, android.graphics.Path.Direction.CW)
            canvas.clipPath(clip)
        }
        super.onDraw(canvas)
    }

    companion object {
        private var headerUrl = ""

        /** The base URL that relative image names are loaded from. */
        @JvmStatic
        fun setSteadyImageHeaderUrl(url: String?) {
            headerUrl = url.orEmpty()
        }
    }
}
