package com.android.steadywork.ui.floatview

import android.app.Activity
import android.view.ViewGroup

/**
 * Floating windows of a screen are views laid over its content (children of android.R.id.content
 * after the screen's own layout, such as the minimized call window).
 */
object FloatUtils {

    /**
     * After the screen's layout changed (e.g. the pad's drawer width), moves each floating window
     * back inside the content, once the new layout is done.
     */
    fun updateFloat(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        content.post {
            for (i in 1 until content.childCount) {
                val float = content.getChildAt(i)
                float.x = float.x.coerceIn(0f, (content.width - float.width).coerceAtLeast(0).toFloat())
                float.y = float.y.coerceIn(0f, (content.height - float.height).coerceAtLeast(0).toFloat())
            }
        }
    }
}
