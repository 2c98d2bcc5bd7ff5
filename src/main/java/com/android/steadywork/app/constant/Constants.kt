package com.android.steadywork.app.constant

object Constants {
    /** On a pad, the share of the width the main (left) pane takes. */
    const val PAD_MAIN_RATIO = 0.4f
}
