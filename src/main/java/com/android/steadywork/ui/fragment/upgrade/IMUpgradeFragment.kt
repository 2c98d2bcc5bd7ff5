package com.android.steadywork.ui.fragment.upgrade

import android.os.Bundle
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.databinding.FragmentImUpgradeBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Opened at start when message databases of an older format are found: shows the database files
 * to upgrade (the argument "data", their paths).
 */
class IMUpgradeFragment : BaseFragment<BaseViewModel, FragmentImUpgradeBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvPaths.text = arguments?.getStringArrayList("data")?.joinToString("\n")
    }
}
