/*
 * Runs the sign-in and account requests: password and token log-in, the user's companies and
 * identities, switching company, the watermark and the country list. Each call goes through
 * request into a holder of its own, so a screen observes only the result it asked for. login and
 * autoLogin return the same LoginResp type but still fill separate holders.
 */
package com.android.steadywork.viewmodel.request

import com.android.steadywork.app.network.apiService
import com.android.steadywork.data.model.bean.CountryRespBean
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import com.android.steadywork.data.model.bean.resp.LoginResp
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestLoginRegisterViewModel : BaseViewModel() {
    var loginResult = UnPeekLiveData<ResultState<LoginResp>>()

    var autoLoginResult = UnPeekLiveData<ResultState<LoginResp>>()

    var getEnterpriseResult = UnPeekLiveData<ResultState<ArrayList<EnterpriseInfo>>>()

    var getAllMeResult = UnPeekLiveData<ResultState<MutableList<UserInfo>>>()

    var selectEnterpriseResult = UnPeekLiveData<ResultState<UserInfo>>()

    var getWaterMarkResult = UnPeekLiveData<ResultState<MutableList<WaterMarkBean>>>()

    var getCountryListResult = UnPeekLiveData<ResultState<MutableList<CountryRespBean>>>()

    /**
     * 账号密码登录
     */
    fun login(account: String, password: String) {
        // Only this call always shows the loading dialog. The company and identity calls show it
        // by default but let the caller turn it off, and the remaining calls never show it.
        request({ apiService.login(account, password) }, loginResult, true, "")
    }

    /**
     * 用保存的token自动登录
     */
    fun autoLogin() {
        request({ apiService.autoLogin() }, autoLoginResult, false, "")
    }

    /**
     * 获取用户所在的企业列表
     */
    fun getEnterprise(isShowDialog: Boolean = true) {
        request({ apiService.getEnterprise() }, getEnterpriseResult, isShowDialog, "")
    }

    /**
     * 获取该用户所拥有的所有的组织身份下的信息
     */
    fun getAllMe(isShowDialog: Boolean = true) {
        request({ apiService.getAllMe() }, getAllMeResult, isShowDialog, "")
    }

    /**
     * 切换当前企业
     */
    fun selectEnterprise(tenantId: Int, isShowDialog: Boolean = true) {
        // The tenant id picks the company to switch to, and the result is the user's info under
        // that company.
        request({ apiService.selectEnterprise(tenantId) }, selectEnterpriseResult, isShowDialog, "")
    }

    /**
     * 获取水印
     */
    fun getWaterMarkInfo() {
        request({ apiService.getWaterMarkInfo() }, getWaterMarkResult, false, "")
    }

    /**
     * 服务器返回国家列表
     */
    fun getCountryList() {
        request({ apiService.getCountryList() }, getCountryListResult, false, "")
    }
}
