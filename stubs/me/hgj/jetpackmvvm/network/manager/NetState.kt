// Stand-in for JetpackMvvm (not served by any registry): the network state that base activities
// and fragments hear about through NetworkStateManager. Once watched, each connectivity change
// that turns the network on or off posts a NetState (the state starts as on).
package me.hgj.jetpackmvvm.network.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.network.NetworkUtil

data class NetState(var isSuccess: Boolean = true)

class NetworkStateManager private constructor() {
    val mNetworkStateCallback = UnPeekLiveData<NetState>()
    private var watched: Context? = null

    /** Starts following the network of the app of [context], once. */
    fun watch(context: Context) {
        if (watched === context.applicationContext) return
        watched = context.applicationContext
        ContextCompat.registerReceiver(context.applicationContext, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val available = NetworkUtil.isNetworkAvailable(context)
                if (available != (mNetworkStateCallback.value?.isSuccess ?: true)) {
                    mNetworkStateCallback.value = NetState(available)
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    companion object {
        val instance: NetworkStateManager by lazy { NetworkStateManager() }
    }
}
