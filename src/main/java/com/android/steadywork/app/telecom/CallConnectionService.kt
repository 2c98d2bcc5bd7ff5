/*
 * Serves as Telecom's entry point for this app's phone account. It turns an incoming-call request
 * into a CallConnection and registers that connection with CallTelecomHelper as the active one.
 * Caller details come from the extras that CallTelecomHelper.startIncomingCall packs under
 * EXTRA_INCOMING_CALL_EXTRAS. Outgoing calls are always answered with a failed connection carrying
 * an ERROR cause.
 */
package com.android.steadywork.app.telecom

import android.content.Context
import android.os.Bundle
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.DisconnectCause
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.util.Log

import com.blankj.utilcode.util.LanguageUtils

class CallConnectionService : ConnectionService() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(base))
    }

    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?,
    ): Connection {
        Log.i(TAG, "onCreateIncomingConnection")
        val extras = request?.extras
        @Suppress("DEPRECATION")
        val callExtras = extras?.getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS) ?: extras ?: Bundle()
        val fromImUserId = callExtras.getString(CallTelecomHelper.EXTRA_FROM_IM_USER_ID).orEmpty()
        val showName = callExtras.getString(CallTelecomHelper.EXTRA_SHOW_NAME).orEmpty()

        val connection = CallConnection().apply {
            // An empty caller id becomes the address sip:unknown through addressUri.
            setAddress(CallTelecomHelper.addressUri(fromImUserId), TelecomManager.PRESENTATION_ALLOWED)
            // Uses the caller id when no display name was supplied.
            setCallerDisplayName(
                if (showName.isNotEmpty()) showName else fromImUserId,
                TelecomManager.PRESENTATION_ALLOWED,
            )
            connectionProperties = Connection.PROPERTY_SELF_MANAGED
        }
        // Replaces any connection the helper already held; the earlier one is not disconnected
        // here.
        CallTelecomHelper.attachConnection(connection)
        return connection
    }

    override fun onCreateIncomingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?,
    ) {
        Log.e(TAG, "onCreateIncomingConnectionFailed")
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request)
    }

    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?,
    ): Connection? {
        // This account does not place outgoing calls, so Telecom receives a connection that is
        // already disconnected.
        return Connection.createFailedConnection(DisconnectCause(DisconnectCause.ERROR))
    }

    companion object {
        private const val TAG = "CallConnectionService"
    }
}
