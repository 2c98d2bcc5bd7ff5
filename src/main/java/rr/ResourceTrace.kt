package rr

import com.android.steadywork.app.config.AppConfig
import u7.LogUtil

/** Resource check trace: logChecking notes that the downloaded resources are about to be checked. */
object ResourceTrace {
    @JvmStatic
    fun logChecking() {
        LogUtil.d("Resource", "checking resources in ${AppConfig.UNZIP_PATH}")
    }
}
