// Stand-in for the FastImage library (not served by any registry): an ImageView that shows an
// image given by name. The name is looked up as a drawable resource (without its extension), an
// asset, or a file path; a URL or, once a base URL is set, a relative name is loaded with Glide.
// With none of these the view is left blank.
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

    companion object {
        private var headerUrl = ""

        /** The base URL that relative image names are loaded from. */
        @JvmStatic
        fun setSteadyImageHeaderUrl(url: String?) {
            headerUrl = url.orEmpty()
        }
    }
}
