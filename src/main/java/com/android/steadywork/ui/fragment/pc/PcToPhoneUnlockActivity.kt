package com.android.steadywork.ui.fragment.pc

import android.os.Bundle
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.databinding.ActivityPcToPhoneUnlockBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Opened when a PC asks this phone to unlock it: shows the PC's name (extra "deviceName"; the
 * extra "deviceId" identifies it).
 */
class PcToPhoneUnlockActivity : BaseActivity<BaseViewModel, ActivityPcToPhoneUnlockBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvDeviceName.text = intent.getStringExtra("deviceName")
    }
}
