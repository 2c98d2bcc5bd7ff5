package com.android.steadywork.app.util

/** What the app learnt about the device while running. */
object InternalDeviceInfo {
    /** The device has a folding screen, as the last window layout showed. */
    @Volatile
    var isFoldable: Boolean = false
}
