package com.android.steadywork.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.android.steadywork.app.network.apiService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

/** The PC QR log-in: signing the PC of a scanned QR code in, or letting it go. */
class RequestScanQRCodeViewModel : BaseViewModel() {
    val webQRLoginResult = MutableLiveData<ResultState<Any?>>()

    fun webQRCodeLogin(clientId: String, tenantId: Int) {
        request({ apiService.webQRCodeLogin(clientId, tenantId) }, webQRLoginResult, true, "")
    }

    /** Sent on its own, as the page that asks closes at once. */
    fun cancelLoginByQrcode(clientId: String, tenantId: Int) {
        MainScope().launch { runCatching { apiService.cancelLoginByQrcode(clientId, tenantId) } }
    }
}
