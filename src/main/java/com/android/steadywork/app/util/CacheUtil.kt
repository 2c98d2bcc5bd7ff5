package com.android.steadywork.app.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.enums.ApplicationType
import com.android.steadywork.data.model.enums.SystemStyleType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** What the app keeps between starts, in shared preferences; objects as JSON. */
object CacheUtil {
    private val gson = Gson()
    private val sp: SharedPreferences
        get() = App.instance.getSharedPreferences("steadywork", Context.MODE_PRIVATE)

    private inline fun <reified T> read(key: String): T? =
        sp.getString(key, null)?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

    private fun write(key: String, value: Any?) {
        sp.edit().putString(key, value?.let { gson.toJson(it) }).apply()
    }

    fun getToken(): String? = sp.getString("token", null)

    fun setToken(token: String?) = sp.edit().putString("token", token).apply()

    /** The config URL the config last came from; the API lives beside it. */
    fun getBaseUrl(): String = sp.getString("baseUrl", null) ?: com.android.steadywork.app.config.AppConfig.CONFIG_URL

    fun setBaseUrl(url: String) = sp.edit().putString("baseUrl", url).apply()

    fun getConfigCountryCode(): String = sp.getString("configCountryCode", "") ?: ""

    fun setConfigCountryCode(code: String) = sp.edit().putString("configCountryCode", code).apply()

    /** Whether both config URLs may be tried (the user has not fixed one). */
    fun isNetworkSwitch(): Boolean = sp.getBoolean("networkSwitch", true)

    /** Seconds to wait for the config before the network hint shows. */
    fun getTimeOutServerTime(): Int = sp.getInt("timeOutServerTime", 10)

    fun getPrivacyAgreementStatus(): Boolean = sp.getBoolean("privacyAgreement", false)

    fun setPrivacyAgreementStatus(agreed: Boolean) = sp.edit().putBoolean("privacyAgreement", agreed).apply()

    fun getIgnoreNewAppVersion(): String? = sp.getString("ignoreNewAppVersion", null)

    fun setIgnoreNewAppVersion(version: String?) = sp.edit().putString("ignoreNewAppVersion", version).apply()

    fun getConfigResponse(version: String): ConfigResponse? = read("config_$version")

    fun setConfigResponse(version: String, config: ConfigResponse) = write("config_$version", config)

    fun getAvatarBaseUrl(): String = getConfigResponse(com.android.steadywork.BuildConfig.VERSION_NAME)?.avatarBaseUrl ?: ""

    /** True when the resource's stored hash differs from [hash], so it must be fetched again. */
    fun getResUpdate(name: String, hash: String): Boolean = sp.getString("res_$name", null) != hash

    fun setResUpdate(name: String, hash: String) = sp.edit().putString("res_$name", hash).apply()

    fun getMyUserInfoList(): MutableList<UserInfo>? = read("myUserInfoList")

    fun setMyUserInfoList(list: List<UserInfo>) = write("myUserInfoList", list)

    fun getEnterpriseList(): MutableList<EnterpriseInfo> = read("enterpriseList") ?: ArrayList()

    /** The companies; without [withPersonal] the personal space (tenant 0) is left out. */
    fun getEnterpriseList(withPersonal: Boolean): MutableList<EnterpriseInfo> =
        getEnterpriseList().filter { withPersonal || it.tenantId > 0 }.toMutableList()

    fun setEnterpriseList(list: List<EnterpriseInfo>) = write("enterpriseList", list)

    fun getCurrentEnterprise(): EnterpriseInfo? = read("currentEnterprise")

    fun setCurrentEnterprise(info: EnterpriseInfo) = write("currentEnterprise", info)

    fun getEnterpriseAppList(tenantIds: IntArray): MutableList<EnterpriseAppBean> =
        (read<MutableList<EnterpriseAppBean>>("enterpriseAppList") ?: ArrayList()).filter { it.tenantId in tenantIds }.toMutableList()

    fun setEnterpriseAppList(list: List<EnterpriseAppBean>) = write("enterpriseAppList", list)

    fun isEnterpriseAppEnable(type: ApplicationType): Boolean {
        val tenantId = appViewModel.currentTenantId.value ?: 0
        return getEnterpriseAppList(intArrayOf(tenantId)).any { it.applicationType == type.type }
    }

    /** The main tabs the user sees, as saved for that user. */
    fun getTabBarSettings(steadyWorkId: String?): String? = sp.getString("tabBar_$steadyWorkId", null)

    fun setTabBarSettings(steadyWorkId: String?, settings: String) = sp.edit().putString("tabBar_$steadyWorkId", settings).apply()

    fun getDarkMode(): Int = sp.getInt("darkMode", SystemStyleType.Light.type)

    /** The system's ui mode bits (17: a normal device in day mode). */
    fun getPhoneUiMode(): Int = App.instance.resources.configuration.uiMode and
        (Configuration.UI_MODE_NIGHT_MASK or Configuration.UI_MODE_TYPE_MASK)
}
