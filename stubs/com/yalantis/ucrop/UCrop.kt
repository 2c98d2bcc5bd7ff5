// Stand-in for the uCrop fork that PictureSelector's crop engine calls (not served by any
// registry): no crop screen; start() crops the middle of the picture to the asked aspect ratio,
// scales it down to the largest result size, writes it to the output URI and hands the fragment
// the result that the crop screen would.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.io.File

class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var options = Options()
    private var aspectX = 0f
    private var aspectY = 0f
    private var maxWidth = 0
    private var maxHeight = 0

    /** The crop screen's settings, kept as the screen reads them. */
    class Options {
        val optionBundle = Bundle()

        fun setHideBottomControls(hide: Boolean) = optionBundle.putBoolean("HideBottomControls", hide)
        fun setFreeStyleCropEnabled(enabled: Boolean) = optionBundle.putBoolean("FreeStyleCrop", enabled)
        fun setShowCropFrame(show: Boolean) = optionBundle.putBoolean("ShowCropFrame", show)
        fun setShowCropGrid(show: Boolean) = optionBundle.putBoolean("ShowCropGrid", show)
        fun setCircleDimmedLayer(circle: Boolean) = optionBundle.putBoolean("CircleDimmedLayer", circle)
        fun setCropOutputPathDir(dir: String) = optionBundle.putString("CropOutputPathDir", dir)
        fun isCropDragSmoothToCenter(smooth: Boolean) = optionBundle.putBoolean("CropDragSmoothToCenter", smooth)
        fun isUseCustomLoaderBitmap(custom: Boolean) = optionBundle.putBoolean("UseCustomLoaderBitmap", custom)
        fun isForbidCropGifWebp(forbid: Boolean) = optionBundle.putBoolean("ForbidCropGifWebp", forbid)
        fun isForbidSkipMultipleCrop(forbid: Boolean) = optionBundle.putBoolean("ForbidSkipMultipleCrop", forbid)
        fun setMaxScaleMultiplier(multiplier: Float) = optionBundle.putFloat("MaxScaleMultiplier", multiplier)
    }

    fun withOptions(options: Options) = apply { this.options = options }

    fun withAspectRatio(x: Float, y: Float) = apply {
        aspectX = x
        aspectY = y
    }

    fun withMaxResultSize(width: Int, height: Int) = apply {
        maxWidth = width
        maxHeight = height
    }

    /** Crops on a worker thread; the fragment gets onActivityResult(requestCode, …) on the main thread. */
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun start(context: Context, fragment: Fragment, requestCode: Int) {
        val resolver = context.applicationContext.contentResolver
        Thread {
            val picture = resolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }
            var width = picture.width
            var height = picture.height
            if (aspectX > 0 && aspectY > 0) {
                width = minOf(width, (height * aspectX / aspectY).toInt())
                height = minOf(height, (width * aspectY / aspectX).toInt())
            }
            val offsetX = (picture.width - width) / 2
            val offsetY = (picture.height - height) / 2
            var cropped = Bitmap.createBitmap(picture, offsetX, offsetY, width, height)
            val scale = minOf(1f, if (maxWidth > 0) maxWidth / width.toFloat() else 1f, if (maxHeight > 0) maxHeight / height.toFloat() else 1f)
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, (width * scale).toInt(), (height * scale).toInt(), true)
            }
            val format = if (destination.path!!.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            File(destination.path!!).outputStream().use { cropped.compress(format, 90, it) }
            val result = Intent()
                .putExtra("com.yalantis.ucrop.OutputUri", destination)
                .putExtra("com.yalantis.ucrop.CropAspectRatio", cropped.width / cropped.height.toFloat())
                .putExtra("com.yalantis.ucrop.ImageWidth", cropped.width)
                .putExtra("com.yalantis.ucrop.ImageHeight", cropped.height)
                .putExtra("com.yalantis.ucrop.OffsetX", offsetX)
                .putExtra("com.yalantis.ucrop.OffsetY", offsetY)
            Handler(Looper.getMainLooper()).post { fragment.onActivityResult(requestCode, Activity.RESULT_OK, result) }
        }.start()
    }

    companion object {
        /** A crop of [source] into [destination]; [dataSource], the paths of all the pictures picked, the screen would list. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun of(source: Uri, destination: Uri, dataSource: ArrayList<String>) = UCrop(source, destination)
    }
}
