// Stand-in for JetpackMvvm (not served by any registry): activities that own a view model of the
// type given as their first type argument, bind their view, and hear about the network state.
package me.hgj.jetpackmvvm.base.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import java.lang.reflect.ParameterizedType

abstract class BaseVmActivity<VM : BaseViewModel> : AppCompatActivity() {
    lateinit var mViewModel: VM

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun showLoading(message: String = "")

    abstract fun dismissLoading()

    open fun createObserver() {}

    open fun onNetworkStateChanged(netState: NetState) {}

    /** The content view, or null when the activity sets none. */
    abstract fun initDataBind(): View?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDataBind()?.let { setContentView(it) }
        @Suppress("UNCHECKED_CAST")
        mViewModel = ViewModelProvider(this)[typeArgument(javaClass, 0) as Class<VM>]
        mViewModel.loadingChange.observe(this) { if (it == null) dismissLoading() else showLoading(it) }
        initView(savedInstanceState)
        createObserver()
        NetworkStateManager.instance.watch(this)
        NetworkStateManager.instance.mNetworkStateCallback.observe(this) { onNetworkStateChanged(it) }
    }
}

/** The class given as type argument [index] to the nearest generic superclass of [type]. */
fun typeArgument(type: Class<*>, index: Int): Class<*> {
    var current: Class<*> = type
    while (true) {
        val superType = current.genericSuperclass
        if (superType is ParameterizedType && superType.actualTypeArguments.size > index) {
            val argument = superType.actualTypeArguments[index]
            if (argument is Class<*>) return argument
            if (argument is ParameterizedType) return argument.rawType as Class<*>
        }
        current = current.superclass ?: throw IllegalStateException("no type argument in $type")
    }
}
