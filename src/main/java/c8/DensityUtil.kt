package c8

import com.android.steadywork.app.App

/** dp to pixels at the app's screen density. */
object DensityUtil {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * App.instance.resources.displayMetrics.density + 0.5f).toInt()
}
