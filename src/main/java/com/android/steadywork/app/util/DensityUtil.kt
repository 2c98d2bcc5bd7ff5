/*
 * Converts dp and sp sizes to whole pixels, rounding to the nearest pixel.
 */
package com.android.steadywork.app.util

import android.content.Context

object DensityUtil {
    /**
     * Adding 0.5 before truncating rounds the result: 1.5 dp at density 3 gives 4.5 + 0.5, so 5.
     */
    fun dp2px(context: Context, dpValue: Float): Int = (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    @Suppress("DEPRECATION")
    fun sp2px(context: Context, spValue: Float): Int = (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
