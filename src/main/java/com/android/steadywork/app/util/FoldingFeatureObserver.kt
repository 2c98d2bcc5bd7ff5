package com.android.steadywork.app.util

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo

/** What the window layout tells of a folding screen. */
object FoldingFeatureObserver {

    /** The fold's state (FLAT or HALF_OPENED), or null when the window has no fold. */
    fun getFoldState(layoutInfo: WindowLayoutInfo): FoldingFeature.State? =
        layoutInfo.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()?.state

    /** The window lies across a fold or hinge. */
    fun isFoldableDevice(layoutInfo: WindowLayoutInfo): Boolean =
        layoutInfo.displayFeatures.any { it is FoldingFeature }
}
