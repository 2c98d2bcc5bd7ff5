package com.android.steadywork.ui.activity

import android.os.Bundle
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.databinding.ActivityMyQrCodeBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The user's own QR code card, opened from the main drawer: whose card it is.
 */
class MyQRCodeActivity : BaseActivity<BaseViewModel, ActivityMyQrCodeBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvNickName.text = appViewModel.getMyUserInfo()?.nickName
    }
}
