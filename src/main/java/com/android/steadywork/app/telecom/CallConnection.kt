/*
 * Implements a self-managed Telecom connection for a VoIP call that begins in the ringing state.
 * Telecom's callbacks map to actions. Showing the incoming UI delegates to CallTelecomHelper, and
 * answering marks the call active. Reject, disconnect and abort each disconnect the call with a
 * matching cause, destroy it, and drop the helper's reference if it still points here.
 */
package com.android.steadywork.app.telecom

import android.telecom.Connection
import android.telecom.DisconnectCause
import android.util.Log

class CallConnection : Connection() {

    init {
        connectionProperties = PROPERTY_SELF_MANAGED
        connectionCapabilities = CAPABILITY_MUTE or CAPABILITY_SUPPORT_HOLD
        audioModeIsVoip = true
        setRinging()
    }

    override fun onShowIncomingCallUi() {
        Log.i(TAG, "onShowIncomingCallUi")
        // Use our own full-screen UI.
        CallTelecomHelper.launchIncomingCallUi()
    }

    override fun onAnswer() {
        Log.i(TAG, "onAnswer")
        setActive()
    }

    override fun onReject() {
        Log.i(TAG, "onReject")
        clearAndDestroy(DisconnectCause.REJECTED)
    }

    override fun onDisconnect() {
        Log.i(TAG, "onDisconnect")
        clearAndDestroy(DisconnectCause.LOCAL)
    }

    override fun onAbort() {
        Log.i(TAG, "onAbort")
        clearAndDestroy(DisconnectCause.CANCELED)
    }

    /**
     * Exceptions from disconnecting are logged so the helper reference is still cleared
     * afterwards.
     */
    private fun clearAndDestroy(cause: Int) {
        try {
            setDisconnected(DisconnectCause(cause))
            destroy()
        } catch (e: Exception) {
            Log.e(TAG, "clearAndDestroy failed", e)
        }
        // The identity check keeps this connection from clearing a newer one that the helper has
        // since attached.
        if (CallTelecomHelper.getActiveConnection() === this) {
            CallTelecomHelper.clearActiveConnection()
        }
    }

    companion object {
        private const val TAG = "CallConnection"
    }
}
