/*
 * Reacts to legacy CONNECTIVITY_ACTION broadcasts by writing the current availability straight
 * into appViewModel.networkConnectStatus. After an offline broadcast, it asks GroupVoiceCallManger
 * to rejoin a call that is CALLING with myUid 0.
 */
package com.android.steadywork.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.data.model.enums.CallStatusType
import me.hgj.jetpackmvvm.network.NetworkUtil

class NetworkStateReceiver : BroadcastReceiver() {

    /**
     * An offline broadcast sets this to false, and nothing here sets it back to true. Once it is
     * cleared, every later connected broadcast runs the rejoin check.
     */
    var isSuccess: Boolean = true

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val isConnected = NetworkUtil.isNetworkAvailable(context)
            // The branches assign value rather than calling postValue, which needs the main
            // thread; onReceive runs there unless the receiver was registered with another
            // handler.
            if (isConnected) {
                // 网络可用
                appViewModel.networkConnectStatus.value = true
                if (!isSuccess) {
                    if(GroupVoiceCallManger.getInstance().callPhoneStatus == CallStatusType.CALLING.type
                        && GroupVoiceCallManger.getInstance().myUid == 0
                    ) {
                        GroupVoiceCallManger.getInstance().joinAgora()
                    }
                }
            } else {
                // 网络不可用
                appViewModel.networkConnectStatus.value = false
                isSuccess = false
            }
        }
    }
}
