package com.android.steadywork.viewmodel.request

import com.android.steadywork.app.network.apiService
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestUserViewModel : BaseViewModel() {
    /** The companies' applications; the attached parameter is the one the request was made with. */
    var getEnterpriseAppResult = UnPeekLiveData<ResultState<MutableList<EnterpriseAppBean>>>()

    /**
     * 获取企业端应用列表，requestParam 随结果一起返回
     */
    fun getEnterpriseApp(requestParam: Any? = null) {
        request({ apiService.getEnterpriseApp() }, getEnterpriseAppResult, false, "", requestParam)
    }
}
