package rr

import com.android.steadywork.app.config.AppConfig
import u7.d as Log

/** Resource check trace: g notes that the downloaded resources are about to be checked. */
object d {
    @JvmStatic
    fun g() {
        Log.a("Resource", "checking resources in ${AppConfig.UNZIP_PATH}")
    }
}
