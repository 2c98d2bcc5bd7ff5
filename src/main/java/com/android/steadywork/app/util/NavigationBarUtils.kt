package com.android.steadywork.app.util

import android.app.Activity
import android.graphics.Point
import android.view.Display
import android.view.WindowInsets

object NavigationBarUtils {

    /** The activity's window shows the system navigation bar. */
    fun isNavigationBarShown(activity: Activity): Boolean {
        val insets = activity.window.decorView.rootWindowInsets ?: return false
        return insets.isVisible(WindowInsets.Type.navigationBars()) &&
            insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0
    }

    /** The navigation bar's height in pixels: the display's full height less its usable height. */
    @Suppress("DEPRECATION")
    fun getNavigationBarHeight(activity: Activity, display: Display): Int {
        val real = Point()
        val usable = Point()
        display.getRealSize(real)
        display.getSize(usable)
        val height = real.y - usable.y
        if (height > 0) return height
        val insets = activity.window.decorView.rootWindowInsets ?: return 0
        return insets.getInsets(WindowInsets.Type.navigationBars()).bottom
    }
}
