// Stand-in for AndroidAutoSize (not served by any registry): its settings. Screen-size adaptation
// is not done here, so the stand-in only keeps whether adaptation is stopped or running again.
package me.jessyan.autosize

import android.app.Activity

class AutoSizeConfig private constructor() {
    private var stopped = false

    fun stop(@Suppress("UNUSED_PARAMETER") activity: Activity) {
        stopped = true
    }

    fun restart() {
        stopped = false
    }

    companion object {
        private val instance = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = instance
    }
}
