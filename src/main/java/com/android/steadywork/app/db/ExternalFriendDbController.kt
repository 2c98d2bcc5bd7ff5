package com.android.steadywork.app.db

import android.content.Context
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.contact.ContactUserBean

/**
 * The user's external friends (contacts of other companies), stored on the device. The bean is
 * kept whole as JSON, keyed by im_user_id, tenant_id, my_tenant_id.
 */
class ExternalFriendDbController private constructor(context: Context) : JsonTableController<ContactUserBean>(
    context,
    "external_friend",
    "CREATE TABLE IF NOT EXISTS external_friend (im_user_id TEXT NOT NULL, tenant_id INTEGER NOT NULL, my_tenant_id INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (im_user_id, tenant_id, my_tenant_id))",
    ContactUserBean::class.java
) {
    companion object {
        @Volatile
        private var instance: ExternalFriendDbController? = null

        @JvmStatic
        fun get(): ExternalFriendDbController =
            instance ?: synchronized(this) {
                instance ?: ExternalFriendDbController(App.instance.applicationContext).also { instance = it }
            }
    }
}
