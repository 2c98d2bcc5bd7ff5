package com.android.steadywork.app.util

import android.util.Log
import com.im.imsdk.common.HttpClientUtils

/** Syncs the user's own state in a call to the IM server ("<imUserId>/usercallstatus"). */
object SyncManager {
    private const val TAG = "SyncManager"

    /** The user myImUserId is in state status (2 hung up, 3 rejected, 4 in the call) in channel. */
    fun syncVoiceCall(channel: String?, myImUserId: String, status: Int) {
        if (channel.isNullOrEmpty() || myImUserId.isEmpty()) return
        val body = HashMap<String, Any>()
        body["channelName"] = channel
        body["status"] = status
        HttpClientUtils.post("$myImUserId/usercallstatus", body, object : HttpClientUtils.HttpCallback() {
            override fun onCallFailure(error: String) {
                Log.e(TAG, "sync of call $channel failed: $error")
            }
        })
    }
}
