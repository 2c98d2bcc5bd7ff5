package com.android.steadywork.app.base

import androidx.viewbinding.ViewBinding
import me.hgj.jetpackmvvm.base.fragment.BaseVmDbFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The app's fragments: loading shows through the hosting BaseActivity. */
abstract class BaseFragment<VM : BaseViewModel, DB : ViewBinding> : BaseVmDbFragment<VM, DB>() {
    override fun showLoading(message: String) {
        (mActivity as? BaseActivity<*, *>)?.showLoading(message)
    }

    override fun dismissLoading() {
        (mActivity as? BaseActivity<*, *>)?.dismissLoading()
    }
}
