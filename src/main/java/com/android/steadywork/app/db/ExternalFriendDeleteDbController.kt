package com.android.steadywork.app.db

import android.content.Context
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.contact.ContactUserBean

/**
 * The external friends that were deleted (by imUserId, for the user in company myTenantId),
 * stored on the device. The bean is kept whole as JSON, keyed by im_user_id, my_tenant_id.
 */
class ExternalFriendDeleteDbController private constructor(context: Context) : JsonTableController<ContactUserBean>(
    context,
    "external_friend_delete",
    "CREATE TABLE IF NOT EXISTS external_friend_delete (im_user_id TEXT NOT NULL, my_tenant_id INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (im_user_id, my_tenant_id))",
    ContactUserBean::class.java
) {
    companion object {
        @Volatile
        private var instance: ExternalFriendDeleteDbController? = null

        @JvmStatic
        fun get(): ExternalFriendDeleteDbController =
            instance ?: synchronized(this) {
                instance ?: ExternalFriendDeleteDbController(App.instance.applicationContext).also { instance = it }
            }
    }
}
