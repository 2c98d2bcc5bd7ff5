/*
 * Coordinates an incoming VoIP call between the app's own full-screen activity and Android
 * Telecom. startIncomingCall stores the application context and a bundle of call details, then
 * launches IncomingCallActivity from them. Only if MANAGE_OWN_CALLS is granted does it also
 * register a self-managed SIP phone account and ask Telecom to add the call, which leads
 * CallConnectionService to build and attach a CallConnection. State lives in volatile singleton
 * fields: the active connection, the context, the pending UI extras and the shown channel id.
 * endIncomingCall clears all of them, disconnects the connection and broadcasts a finish action to
 * the activity.
 */
package com.android.steadywork.app.telecom

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telecom.DisconnectCause
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.util.Log

import androidx.core.content.ContextCompat

import kotlin.jvm.JvmStatic

object CallTelecomHelper {

    private const val TAG = "CallTelecomHelper"
    /**
     * Together with the CallConnectionService component, this id forms the account handle used
     * both for registration and for addNewIncomingCall.
     */
    const val PHONE_ACCOUNT_ID = "steadywork_voip"

    /**
     * These keys are shared by the activity extras and the Telecom call extras;
     * CallConnectionService reads the caller id and the display name back from them.
     */
    const val EXTRA_GROUP_ID = "extra_group_id"
    const val EXTRA_MY_IM_USER_ID = "extra_my_im_user_id"
    const val EXTRA_FROM_IM_USER_ID = "extra_from_im_user_id"
    const val EXTRA_SHOW_NAME = "extra_show_name"
    const val EXTRA_CONTENT = "extra_content"
    const val EXTRA_BUSINESS_ID = "extra_business_id"
    const val EXTRA_IS_GROUP = "extra_is_group"

    /**
     * Set by CallConnectionService through attachConnection and cleared by CallConnection's
     * cleanup or by endIncomingCall; it stays null when the Telecom path is skipped.
     */
    @Volatile
    private var activeConnection: CallConnection? = null

    /**
     * Lets the no-argument launchIncomingCallUi call from CallConnection find a context; it is
     * null until the first startIncomingCall.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Holds the details of the current call; it is null before any call and after endIncomingCall,
     * which makes later UI launches do nothing.
     */
    @Volatile
    private var pendingUiExtras: Bundle? = null

    /**
     * Holds the group id of the call being shown, or null when there is none.
     */
    @Volatile
    private var showingIncomingChannelId: String? = null

    @JvmStatic
    fun setShowingIncomingChannel(channelId: String?) {
        // An empty string is stored as null, the same as no channel.
        showingIncomingChannelId = if (channelId.isNullOrEmpty()) null else channelId
    }

    @JvmStatic
    fun clearShowingIncomingChannel() {
        showingIncomingChannelId = null
    }

    fun phoneAccountHandle(context: Context): PhoneAccountHandle {
        val component = ComponentName(context, CallConnectionService::class.java)
        return PhoneAccountHandle(component, PHONE_ACCOUNT_ID)
    }

    fun registerPhoneAccount(context: Context) {
        try {
            // Returns quietly when the Telecom service is unavailable; any other failure is logged
            // and not rethrown.
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager ?: return
            val handle = phoneAccountHandle(context)
            val label = context.applicationInfo.loadLabel(context.packageManager).toString()
            // Self-managed with the SIP scheme, which matches the addresses built by addressUri.
            val account = PhoneAccount.builder(handle, label)
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                .setSupportedUriSchemes(listOf(PhoneAccount.SCHEME_SIP))
                .build()
            telecomManager.registerPhoneAccount(account)
            Log.i(TAG, "PhoneAccount registered")
        } catch (e: Exception) {
            Log.e(TAG, "registerPhoneAccount failed", e)
        }
    }

    fun attachConnection(connection: CallConnection) {
        activeConnection = connection
    }

    fun getActiveConnection(): CallConnection? = activeConnection

    fun clearActiveConnection() {
        activeConnection = null
    }

    fun addressUri(fromImUserId: String): Uri {
        // For example, "u42" gives sip:u42 and "" gives sip:unknown.
        val ssp = if (fromImUserId.isEmpty()) "unknown" else fromImUserId
        return Uri.fromParts(PhoneAccount.SCHEME_SIP, ssp, null)
    }

    /**
     * Launch the full-screen incoming call UI directly.
     * This is the main UI entry point; it works without MANAGE_OWN_CALLS.
     */
    @JvmStatic
    fun launchIncomingCallUi(context: Context? = null) {
        // Prefers the given context, then the stored one. Without a context or pending extras it
        // returns without launching anything.
        val ctx = context?.applicationContext ?: appContext ?: return
        val extras = pendingUiExtras ?: return
        try {
            val intent = Intent(ctx, IncomingCallActivity::class.java).apply {
                // NEW_TASK is required when starting from an application context. SINGLE_TOP with
                // CLEAR_TOP reuses an existing IncomingCallActivity instead of stacking another.
                // NO_USER_ACTION marks the launch as not caused by the user.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION,
                )
                putExtras(extras)
            }
            ctx.startActivity(intent)
            Log.i(TAG, "launchIncomingCallUi")
        } catch (e: Exception) {
            Log.e(TAG, "launchIncomingCallUi failed", e)
        }
    }

    @JvmStatic
    fun acceptIncomingCall() {
        try {
            // Does nothing when no connection was attached, for example when Telecom was skipped.
            activeConnection?.setActive()
        } catch (e: Exception) {
            Log.e(TAG, "acceptIncomingCall failed", e)
        }
    }

    @JvmStatic
    fun endIncomingCall(context: Context? = null) {
        // The fields are cleared before disconnecting, so the helper is left with no call even if
        // disconnect or destroy throws.
        val conn = activeConnection
        activeConnection = null
        pendingUiExtras = null
        clearShowingIncomingChannel()
        try {
            conn?.setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
            conn?.destroy()
        } catch (e: Exception) {
            Log.e(TAG, "endIncomingCall disconnect failed", e)
        }
        try {
            // Sent only when a context is given, restricted to this package, and any failure is
            // ignored.
            context?.sendBroadcast(
                Intent(IncomingCallActivity.ACTION_FINISH)
                    .setPackage(context.packageName),
            )
        } catch (_: Exception) {
        }
    }

    fun startIncomingCall(
        context: Context,
        groupId: String,
        myImUserId: String,
        fromImUserId: String,
        showName: String,
        content: String,
        businessId: String,
        isGroup: Boolean,
    ): Boolean {
        // Kept so that later launches without a context argument can still start the activity.
        appContext = context.applicationContext

        val uiExtras = Bundle().apply {
            putString(EXTRA_GROUP_ID, groupId)
            putString(EXTRA_MY_IM_USER_ID, myImUserId)
            putString(EXTRA_FROM_IM_USER_ID, fromImUserId)
            putString(EXTRA_SHOW_NAME, showName)
            putString(EXTRA_CONTENT, content)
            putString(EXTRA_BUSINESS_ID, businessId)
            putBoolean(EXTRA_IS_GROUP, isGroup)
        }
        pendingUiExtras = uiExtras
        setShowingIncomingChannel(groupId)

        // Always launch UI directly — this works without MANAGE_OWN_CALLS.
        launchIncomingCallUi(context)

        // Telecom integration is best-effort (requires MANAGE_OWN_CALLS).
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.MANAGE_OWN_CALLS) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "MANAGE_OWN_CALLS not granted, skip Telecom")
            // The activity has already been launched, so the call still counts as started; every
            // path of this method returns true.
            return true
        }

        return try {
            // The account is registered before each call so the handle below refers to a
            // registered account.
            registerPhoneAccount(context)
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            val extras = Bundle().apply {
                putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle(context))
                // A copy of the pending extras travels to Telecom, and CallConnectionService reads
                // the caller details back from it.
                val callExtras = Bundle(pendingUiExtras)
                @Suppress("DEPRECATION")
                putBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, callExtras)
            }
            // Telecom replies by calling CallConnectionService.onCreateIncomingConnection, or
            // onCreateIncomingConnectionFailed if it rejects the call.
            telecomManager.addNewIncomingCall(phoneAccountHandle(context), extras)
            Log.i(TAG, "addNewIncomingCall groupId=$groupId")
            true
        } catch (e: Exception) {
            Log.e(TAG, "startIncomingCall telecom failed", e)
            true // UI already launched
        }
    }
}
