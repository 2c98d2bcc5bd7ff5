package com.android.steadywork.viewmodel.request

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.db.ContactUserDbController
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.network.apiService
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.contact.FriendApplicationBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestContactViewModel : BaseViewModel() {
    private val TAG = "RequestContactViewModel"

    var getCompanyUsersResult = UnPeekLiveData<ResultState<MutableList<ContactUserBean>>>()

    var getFriendsResult = UnPeekLiveData<ResultState<MutableList<ContactUserBean>>>()

    var getFriendApplicationsResult = UnPeekLiveData<ResultState<MutableList<FriendApplicationBean>>>()

    /** The members of the user's company [tenantId]. */
    fun getCompanyUsers(tenantId: Int) {
        request({ apiService.getCompanyUsers(tenantId) }, getCompanyUsersResult)
    }

    /** The friends of the user of company [tenantId]. */
    fun getFriends(tenantId: Int) {
        request({ apiService.getFriends(tenantId) }, getFriendsResult)
    }

    /** The applications to be the friend of the user of company [tenantId]. */
    fun getFriendApplications(tenantId: Int) {
        request({ apiService.getFriendApplications(tenantId) }, getFriendApplicationsResult)
    }

    /**
     * 获取用户信息并更新本地联系人: the contact [userId] of company [tenantId], loaded for the
     * user's company [myTenantId], replaces the stored one.
     */
    fun getUserInfo(userId: String, tenantId: Int, myTenantId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.getUserInfo(userId, tenantId, myTenantId)
                if (response.isSucces()) {
                    appViewModel.saveContactUserInfo(response.data, true)
                } else {
                    Log.e(TAG, "getUserInfo $userId: ${response.code} ${response.msg}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "getUserInfo $userId failed: $e")
            }
        }
    }

    /**
     * 加载联系人: the user's contacts from the server replace the stored ones, on the device and in
     * the app; then contactLoadCompletedEvent tells that they are loaded.
     */
    fun getContactList() {
        viewModelScope.launch {
            try {
                val response = apiService.getContactList()
                if (response.isSucces()) {
                    withContext(Dispatchers.IO) { ContactUserDbController.get().insertOrReplaceInTx(response.data) }
                    appViewModel.saveContactUserInfo(response.data, true)
                    eventViewModel.contactLoadCompletedEvent.value = true
                } else {
                    Log.e(TAG, "getContactList: ${response.code} ${response.msg}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "getContactList failed: $e")
            }
        }
    }
}
