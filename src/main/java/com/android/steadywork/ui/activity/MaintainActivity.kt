package com.android.steadywork.ui.activity

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.databinding.ActivityMaintainBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Shown instead of the app while the server is under maintenance (the config's maintenance, handed
 * in the extra "data").
 */
class MaintainActivity : BaseActivity<BaseViewModel, ActivityMaintainBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvContent.setText(R.string.maintain_content)
    }
}
