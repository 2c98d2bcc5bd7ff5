package com.android.steadywork.app.event

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.CountryUtil
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.bean.workspace.ScheduleRemindBean
import com.android.steadywork.data.model.bean.workspace.TodoRemindBean
import com.android.steadywork.data.model.enums.ApplicationType
import com.im.imsdk.appExt.NotificationApplicationManager

/** App-wide state: the session, the signed-in user per company, companies and their apps. */
class AppViewModel : ViewModel() {
    val token = MutableLiveData<String>()
    val currentTenantId = MutableLiveData(0)
    val loginStatus = MutableLiveData(false)
    val networkConnectStatus = MutableLiveData<Boolean>()
    val imWebSocketConnectStatus = MutableLiveData<Boolean>()
    val isCurrentRunningForegrounded = MutableLiveData<Boolean>()

    /** The signed-in user's info, one per company (tenant id). */
    val userInfoMap = MutableLiveData<MutableMap<Int, ContactUserBean>>(HashMap())
    val enterpriseList = MutableLiveData<MutableList<EnterpriseInfo>>()
    val enterpriseAppList = MutableLiveData<MutableList<EnterpriseAppBean>>()

    /** The application types whose main tabs show, following the company apps. */
    val mainTabVisibility = MutableLiveData<List<Int>>()

    /** Per company: the user info fields its organisation shows (UserInfoDisplayEnum values). */
    val archOrgMap = HashMap<Int, ArchOrg>()
    val countryList = ArrayList<CountryUtil.Country>()
    val externalFriendDeleteKeyIMUserIdMap = HashMap<String, Any>()
    val todoReminderList = ArrayList<TodoRemindBean>()
    val scheduleReminderList = ArrayList<ScheduleRemindBean>()
    private val contactUserInfo = HashMap<String, ContactUserBean>()

    class ArchOrg(var internallyUserBaseInfoDisplayKeys: List<String>? = null)

    /** Keeps each company's display keys in archOrgMap as the company list changes. */
    private val archOrgFiller = Observer<MutableList<EnterpriseInfo>?> { list ->
        list?.forEach { archOrgMap[it.tenantId] = ArchOrg(it.internallyUserBaseInfoDisplayKeys) }
    }

    init {
        enterpriseList.observeForever(archOrgFiller)
    }

    override fun onCleared() {
        enterpriseList.removeObserver(archOrgFiller)
    }

    fun getMyUserInfo(): UserInfo? = getMyUserInfo(currentTenantId.value ?: 0)

    fun getMyUserInfo(tenantId: Int): UserInfo? = userInfoMap.value?.get(tenantId) as? UserInfo

    /** My info under the given IM user id, or in the current company when it is empty. */
    fun getMyUserInfo(imUserId: String): UserInfo? =
        if (imUserId.isEmpty()) getMyUserInfo()
        else userInfoMap.value?.values?.firstOrNull { it.imUserId == imUserId } as? UserInfo

    fun getEnterpriseCount(): Int = enterpriseList.value?.size ?: 0

    fun getMyImUserIdByTenantId(tenantId: Int): String = userInfoMap.value?.get(tenantId)?.imUserId ?: ""

    fun getContactUserInfo(imUserId: String, tenantId: Int): ContactUserBean? = contactUserInfo["${tenantId}_$imUserId"]

    /** Keeps a contact; with replace false an already known contact stays as it is. */
    fun saveContactUserInfo(bean: ContactUserBean, replace: Boolean) {
        val key = "${bean.tenantId}_${bean.imUserId}"
        if (replace || !contactUserInfo.containsKey(key)) contactUserInfo[key] = bean
    }

    fun saveContactUserInfo(list: List<ContactUserBean>, replace: Boolean) {
        list.forEach { saveContactUserInfo(it, replace) }
    }

    /** Shows the main tabs of the current company's apps and saves them as the user's tab bar. */
    fun updateMainTabVisibilityByApps(list: List<EnterpriseAppBean>) {
        val tenantId = currentTenantId.value ?: 0
        CacheUtil.setEnterpriseAppList(list)
        val tabs = list.filter { it.tenantId == tenantId }.map { it.applicationType }.distinct()
        mainTabVisibility.value = tabs
        getMyUserInfo()?.let { CacheUtil.setTabBarSettings(it.steadyWorkId, tabs.joinToString(",", "[", "]")) }
    }

    /** Takes the company apps from the server, leaving out the ignored types. */
    fun applyEnterpriseAppListResponse(response: MutableList<EnterpriseAppBean>) {
        val list = response.filter { !EnterpriseAppBean.ignoreEnterpriseAppList.contains(it.applicationType) }
        enterpriseAppList.value = list.toMutableList()
        updateMainTabVisibilityByApps(list)
        list.forEach { NotificationApplicationManager.addApplication(it.tenantId, it.applicationType, it.imGroupID) }
    }

    companion object {
        fun isEnterpriseAppEnable(tenantId: Int, type: ApplicationType): Boolean =
            appViewModel.enterpriseAppList.value?.any { it.tenantId == tenantId && it.applicationType == type.type } == true
    }
}
