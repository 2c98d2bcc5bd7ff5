package com.android.steadywork.ui.fragment.me

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.databinding.FragmentSettingBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The settings page, opened from the main drawer (on its own screen on a phone, in the side pane
 * on a pad).
 */
class SettingFragment : BaseFragment<BaseViewModel, FragmentSettingBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvTitle.setText(R.string.setting_title)
    }
}
