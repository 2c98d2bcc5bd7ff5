// Stand-in for JetpackMvvm (not served by any registry): a BaseVmActivity whose view is the
// binding given as its second type argument, inflated through the binding's static inflate.
package me.hgj.jetpackmvvm.base.activity

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

abstract class BaseVmDbActivity<VM : BaseViewModel, DB : ViewBinding> : BaseVmActivity<VM>() {
    lateinit var mDatabind: DB

    override fun initDataBind(): View {
        @Suppress("UNCHECKED_CAST")
        mDatabind = typeArgument(javaClass, 1).getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as DB
        return mDatabind.root
    }
}
