/*
 * Fetches the PCs the user is signed in on into onlinePcDevicesResult, which PcLoginListFragment
 * observes to show their count. No loading dialog is shown.
 */
package com.android.steadywork.viewmodel.request

import com.android.steadywork.app.network.apiService
import com.android.steadywork.data.model.bean.ContactInfoBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestManageDeviceViewModel : BaseViewModel() {
    /** The PCs the user is signed in on. */
    var onlinePcDevicesResult = UnPeekLiveData<ResultState<MutableList<ContactInfoBean>>>()

    /**
     * 获取已登录的PC设备
     */
    fun getPcLoginList() {
        request({ apiService.getPcLoginList() }, onlinePcDevicesResult, false, "")
    }
}
