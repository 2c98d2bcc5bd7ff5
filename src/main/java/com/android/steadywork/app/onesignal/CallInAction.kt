package com.android.steadywork.app.onesignal

import android.content.Intent

/**
 * What the user did on an incoming call outside the app's screens (the incoming call screen or a
 * notification): action ("action_accept"), the call's business id, channel (groupId), the user's
 * IM id and the caller's.
 */
class CallInAction(
    val action: String?,
    val businessId: String,
    val groupId: String?,
    val myImUserId: String?,
    val fromId: String?,
) {
    companion object {
        const val ACTION_ACCEPT = "action_accept"
        private const val EXTRA_BUSINESS_ID = "call_in_business_id"
        private const val EXTRA_GROUP_ID = "call_in_group_id"
        private const val EXTRA_MY_IM_USER_ID = "call_in_my_im_user_id"
        private const val EXTRA_FROM_ID = "call_in_from_id"

        /** Makes intent the accept of the call: the action and the call's ids. */
        @JvmStatic
        fun fillAcceptIntent(intent: Intent, businessId: String, groupId: String, myImUserId: String, fromImUserId: String) {
            intent.action = ACTION_ACCEPT
            intent.putExtra(EXTRA_BUSINESS_ID, businessId)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            intent.putExtra(EXTRA_MY_IM_USER_ID, myImUserId)
            intent.putExtra(EXTRA_FROM_ID, fromImUserId)
        }

        /** The accept that fillAcceptIntent put in intent, or null when it holds no call. */
        @JvmStatic
        fun fromAcceptIntent(intent: Intent): CallInAction? {
            if (intent.action != ACTION_ACCEPT) return null
            val groupId = intent.getStringExtra(EXTRA_GROUP_ID)
            if (groupId.isNullOrEmpty()) return null
            return CallInAction(
                intent.action,
                intent.getStringExtra(EXTRA_BUSINESS_ID) ?: "",
                groupId,
                intent.getStringExtra(EXTRA_MY_IM_USER_ID),
                intent.getStringExtra(EXTRA_FROM_ID),
            )
        }
    }
}
