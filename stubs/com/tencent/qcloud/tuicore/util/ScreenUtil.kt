// Stand-in for tuicore's ScreenUtil (not served): sizes of the screen.
package com.tencent.qcloud.tuicore.util

import android.content.res.Resources

object ScreenUtil {
    /** dp in pixels of the screen's density. */
    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
