package c8

import com.android.steadywork.app.App

/** dp to pixels at the app's screen density. */
object DimensionUtils {
    @JvmStatic
    fun dp(dp: Float): Int = (dp * App.instance.resources.displayMetrics.density + 0.5f).toInt()
}
