// Stand-in for the FastImage library (not served by any registry): v loads a named image into an
// ImageView as FastImageView.setImageName does (a FastImageView itself, any other through Glide),
// and with play false stops an animation at its first frame.
package com.yz.fastimage

import android.content.Context
import android.graphics.drawable.Animatable
import android.widget.ImageView
import com.bumptech.glide.Glide

object a_2 {
    @JvmStatic
    fun v(context: Context, name: String?, imageView: ImageView, play: Boolean) {
        if (imageView is FastImageView) imageView.setImageName(name) else Glide.with(context).load(name).into(imageView)
        if (!play) (imageView.drawable as? Animatable)?.stop()
    }
}
