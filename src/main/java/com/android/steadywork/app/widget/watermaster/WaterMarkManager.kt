/*
 * Lays the watermark texts over whichever activity is in front, as a full-size view added last to
 * its content frame. The single lazy instance registers lifecycle callbacks on the application in
 * init, so each resumed activity gets the watermark rebuilt from the current texts. init clears
 * the texts and setMarkList replaces them; both then redraw the activity that current finds. Each
 * apply first removes the tagged view, so a screen holds at most one watermark.
 */
package com.android.steadywork.app.widget.watermaster

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import java.lang.ref.WeakReference

/**
 * The watermark: the texts of the user's watermarks drawn over every screen of the app, as a view
 * on top of the activity's content that takes no touches.
 */
class WaterMarkManager private constructor() {

    private var texts: List<String> = emptyList()
    private var registeredOn: Application? = null
    /**
     * Weak, so holding the last resumed activity here does not keep it from being collected once
     * closed.
     */
    private var currentActivity: WeakReference<Activity>? = null

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        // Rebuilding on every resume lets texts changed while the screen was behind show when it
        // returns.
        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
            apply(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** Starts over (for a new user or company): no watermark until setMarkList. */
    fun init() {
        // Registers once per application instance; calling init again only resets the texts.
        if (registeredOn !== App.instance) {
            App.instance.registerActivityLifecycleCallbacks(callbacks)
            registeredOn = App.instance
        }
        texts = emptyList()
        current()?.let { apply(it) }
    }

    /** The watermarks to draw; null or none removes the watermark. */
    fun setMarkList(list: ArrayList<WaterMarkBean>?) {
        texts = list.orEmpty().map { it.content }.filter { it.isNotEmpty() }
        current()?.let { apply(it) }
    }

    /**
     * The last resumed activity while it is still alive, otherwise the last live entry of the
     * app's activity list; null when neither exists.
     */
    private fun current(): Activity? =
        currentActivity?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
            ?: App.instance.getActivityList().lastOrNull { !it.isFinishing && !it.isDestroyed }

    private fun apply(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Removing by tag first keeps repeated calls from stacking views; with no texts this
        // removal alone clears the watermark.
        content.findViewWithTag<View>(TAG)?.let { content.removeView(it) }
        if (texts.isEmpty()) return
        val view = WaterMarkView(activity, texts)
        view.tag = TAG
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** The texts tiled across the view at a slant, faint grey; touches go to the views below. */
    @SuppressLint("ViewConstructor")
    private class WaterMarkView(context: Context, private val texts: List<String>) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(40, 128, 128, 128)
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
        }

        init {
            // Hidden from accessibility too, so screen readers skip the overlay.
            isClickable = false
            isFocusable = false
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        override fun onDraw(canvas: Canvas) {
            // Spacing follows the text size, so each step moves on even where text measures 0.
            val lineHeight = paint.textSize * 1.3f
            // With 14sp at density 3 (42px), lineHeight is 54.6; a longest text of 100px gives a
            // block width of 100 + 163.8 = 263.8, and two texts give a height of 54.6 × 5 = 273.
            val blockWidth = maxOf(texts.maxOf { paint.measureText(it) }, paint.textSize) + lineHeight * 3
            val blockHeight = lineHeight * (texts.size + 3)
            // Covering the diagonal-sized square around the centre lets the rotated grid still
            // reach every corner.
            val diagonal = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
            canvas.save()
            // The rotation about the centre is undone by restore, so nothing drawn later is
            // slanted.
            canvas.rotate(-25f, width / 2f, height / 2f)
            var y = (height - diagonal) / 2
            while (y < (height + diagonal) / 2) {
                var x = (width - diagonal) / 2
                while (x < (width + diagonal) / 2) {
                    // Each text gets its own line, the first one line below the block's top.
                    texts.forEachIndexed { i, text -> canvas.drawText(text, x, y + lineHeight * (i + 1), paint) }
                    x += blockWidth
                }
                y += blockHeight
            }
            canvas.restore()
        }
    }

    companion object {
        private const val TAG = "water_mark"

        /**
         * Created on first use; it listens to activities only after init.
         */
        val instance: WaterMarkManager by lazy { WaterMarkManager() }
    }
}
