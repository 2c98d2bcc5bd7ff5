package com.android.steadywork.app.base

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.viewbinding.ViewBinding
import com.android.steadywork.ui.activity.ContainerActivity
import me.hgj.jetpackmvvm.base.activity.BaseVmDbActivity
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The app's activities: view model and binding from the type arguments, initView and
 * createObserver in onCreate, lazyLoadData once, the first time the activity resumes.
 */
abstract class BaseActivity<VM : BaseViewModel, DB : ViewBinding> : BaseVmDbActivity<VM, DB>() {
    val TAG: String = javaClass.simpleName
    val mainHandler = Handler(Looper.getMainLooper())
    private var loaded = false
    private var loadingDialog: ProgressDialog? = null

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoadData()
        }
    }

    open fun lazyLoadData() {}

    override fun showLoading(message: String) {
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(message)
        dialog.show()
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun startContainerActivity(fragment: Class<*>, bundle: Bundle? = null) {
        startContainerActivity(fragment.canonicalName, bundle)
    }

    /** Opens ContainerActivity showing the fragment of that class name with the arguments. */
    fun startContainerActivity(fragmentName: String?, bundle: Bundle? = null) {
        startActivity(
            Intent(this, ContainerActivity::class.java)
                .putExtra("fragmentName", fragmentName)
                .putExtra("bundle", bundle)
        )
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
