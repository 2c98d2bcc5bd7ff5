/*
 * Derives app-wide connectivity from the INTERNET capability of each network and publishes it to
 * appViewModel.networkConnectStatus. System callbacks record each network's state in
 * networkStates, and every change recomputes whether any network is usable; the LiveData is posted
 * only when that result differs from its current value. A switch from no usable network to one,
 * while a group call is CALLING with myUid 0, triggers joinAgora through ThreadUtil.runOnMainThread. register() must
 * run first to install the callback and seed a baseline, and unregister() removes the callback and
 * forgets all states.
 */
package com.android.steadywork.app.receiver

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.data.model.enums.CallStatusType
import u7.ThreadUtil
import java.util.concurrent.ConcurrentHashMap

class NetworkChangeMonitor(context: Context) {

    private val TAG = NetworkChangeMonitor::class.java.simpleName

    private val appContext: Context = context.applicationContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Mirrors the last availability passed to updateNetworkStatus; it is written on every update
     * but not read inside this class.
     */
    var isSuccess: Boolean = true

    // 保存当前每个网络是否具备 INTERNET 能力（多网络并存时用它判断：只要有一个可用就算“全局有网”）
    private val networkStates: MutableMap<Network, Boolean> = ConcurrentHashMap()

    private var registered = false

    /**
     * True when at least one tracked network has INTERNET; an empty map, as before register() or
     * after every network is lost, gives false.
     */
    private fun queryNetworkAvailable(): Boolean {
        return networkStates.values.any { it }
    }

    private fun syncCurrentNetworkStatus() {
        val available = queryNetworkAvailable()
        updateNetworkStatus(available)
    }

    private fun updateNetworkStatus(available: Boolean) {
        isSuccess = available
        // Posting only on a change avoids redundant observer notifications; postValue is used
        // because network callbacks are not delivered on the main thread by default.
        if (appViewModel.networkConnectStatus.value != available) {
            Log.e(TAG, "appViewModel.networkConnectStatus postValue: $available")
            appViewModel.networkConnectStatus.postValue(available)
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Log.i(TAG, "onAvailable  $network")
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // validated: 网络具备 INTERNET 能力（NET_CAPABILITY_INTERNET）
            val validated = networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET
            )

            Log.i(
                TAG,
                "onCapabilitiesChanged:$network  validated:$validated "
            )

            // Read before the map is updated, otherwise the new entry would already count and the
            // rejoin check could never see a transition. Example: with {wifi=false}, cellular
            // reporting INTERNET gives beforeAvailable false and validated true, so the check
            // runs; a second network gaining INTERNET later finds beforeAvailable true and skips
            // it.
            val beforeAvailable = queryNetworkAvailable()
            networkStates[network] = validated

            // 只监听：仅在“从无有效网络变为有有效网络”时触发一次
            if (validated && !beforeAvailable) {
                if (GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.CALLING.type &&
                    GroupVoiceCallManger.getInstance().myUid == 0
                ) {
                    ThreadUtil.runOnMainThread {
                        GroupVoiceCallManger.getInstance().joinAgora()
                    }
                }
            }

            syncCurrentNetworkStatus()
        }

        override fun onLost(network: Network) {
            Log.e(TAG, "onLost  $network")
            networkStates.remove(network)
            syncCurrentNetworkStatus()
        }
    }

    fun register() {
        // The guard makes repeated calls harmless, so the callback is registered only once.
        if (registered) return
        // 监听具备 INTERNET 能力的网络变化（onCapabilitiesChanged 会回调）
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
        registered = true

        // 初始化：读取当前 activeNetwork 的 INTERNET 能力作为基线
        val active = connectivityManager.activeNetwork
        if (active != null) {
            val caps = connectivityManager.getNetworkCapabilities(active)
            val validated = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            // Only the active network seeds the map; other networks enter it when the callback
            // reports their capabilities.
            networkStates[active] = validated
            updateNetworkStatus(validated)
        } else {
            updateNetworkStatus(false)
        }
    }

    fun unregister() {
        if (!registered) return
        connectivityManager.unregisterNetworkCallback(networkCallback)
        registered = false
        // Cleared so a later register() rebuilds the states from a fresh baseline instead of from
        // stale networks.
        networkStates.clear()
    }
}
