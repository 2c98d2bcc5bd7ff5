// Stand-in for JetpackMvvm (not served by any registry): the network state that base activities
// and fragments hear about through NetworkStateManager.
package me.hgj.jetpackmvvm.network.manager

import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData

data class NetState(var isSuccess: Boolean = true)

class NetworkStateManager private constructor() {
    val mNetworkStateCallback = UnPeekLiveData<NetState>()

    companion object {
        val instance: NetworkStateManager by lazy { NetworkStateManager() }
    }
}
