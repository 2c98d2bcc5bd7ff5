package com.android.steadywork.app.config

import com.android.steadywork.app.App
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.data.model.bean.ConfigResponse
import com.im.imsdk.manger.BaseManager

/**
 * Where the app gets its config, and what it keeps of it. The two config URLs are settings: the
 * system properties steadywork.configUrl and steadywork.configUrlCn, which runs and tests point at
 * the backend; the CN one serves users whose country is CN.
 */
object AppConfig {
    val CONFIG_URL: String
        get() = System.getProperty("steadywork.configUrl") ?: "http://localhost:8080/config"

    val CONFIG_URL_CN: String
        get() = System.getProperty("steadywork.configUrlCn") ?: "http://localhost:8080/cn/config"

    /** The country code used when the config came from the non-CN URL. */
    const val defaultCountryCode = "MY"

    const val BUGLY_APP_ID = "steadywork"

    /** Where downloaded resources (country.json, emoji …) are unzipped. */
    val UNZIP_PATH: String
        get() = App.instance.filesDir.absolutePath + "/res_unzip"

    /** Keeps the config of this app version and takes its addresses into use. */
    fun saveConfigResponse(version: String, config: ConfigResponse) {
        CacheUtil.setConfigResponse(version, config)
        UrlConfig.avatarUrl = config.avatarBaseUrl ?: ""
        BaseManager.connectorDomain = config.connectorDomain
    }
}
