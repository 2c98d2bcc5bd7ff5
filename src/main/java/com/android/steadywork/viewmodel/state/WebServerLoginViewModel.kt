package com.android.steadywork.viewmodel.state

import androidx.lifecycle.MutableLiveData
import com.android.steadywork.data.model.bean.EnterpriseInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The PC QR log-in page: the company picked to log in to. */
class WebServerLoginViewModel : BaseViewModel() {
    val enterpriseInfo = MutableLiveData<EnterpriseInfo>()
}
