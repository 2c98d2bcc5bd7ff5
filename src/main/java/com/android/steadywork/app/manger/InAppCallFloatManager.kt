package com.android.steadywork.app.manger

import android.os.Looper
import com.android.steadywork.app.eventViewModel

/** The call screen minimized to a floating window inside the app (eventViewModel.callIsMinimized). */
object InAppCallFloatManager {

    fun isMinimized(): Boolean = eventViewModel.callIsMinimized.value == true

    /** The floating window goes: the call is no longer shown minimized. */
    fun destroy() {
        if (!isMinimized()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            eventViewModel.callIsMinimized.value = false
        } else {
            eventViewModel.callIsMinimized.postValue(false)
        }
    }
}
