package com.android.steadywork.app.base

import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import me.hgj.jetpackmvvm.base.fragment.BaseVmDbFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.nav

/** The app's fragments: loading shows through the hosting BaseActivity. */
abstract class BaseFragment<VM : BaseViewModel, DB : ViewBinding> : BaseVmDbFragment<VM, DB>() {
    override fun showLoading(message: String) {
        (mActivity as? BaseActivity<*, *>)?.showLoading(message)
    }

    override fun dismissLoading() {
        (mActivity as? BaseActivity<*, *>)?.dismissLoading()
    }

    /**
     * Closes this page: back to the page before it in its navigation (the pad's pages), else
     * the screen that shows it.
     */
    fun closePager() {
        if (parentFragment !is NavHostFragment || !nav().navigateUp()) mActivity.finish()
    }
}
