package com.android.steadywork.app.db

import android.content.Context
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.contact.ContactUserBean

/**
 * The user's contacts in the companies, stored on the device so that they are there before the
 * contact list is loaded. The bean is kept whole as JSON, keyed by im_user_id, tenant_id,
 * my_tenant_id.
 */
class ContactUserDbController private constructor(context: Context) : JsonTableController<ContactUserBean>(
    context,
    "contact_user",
    "CREATE TABLE IF NOT EXISTS contact_user (im_user_id TEXT NOT NULL, tenant_id INTEGER NOT NULL, my_tenant_id INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (im_user_id, tenant_id, my_tenant_id))",
    ContactUserBean::class.java
) {
    companion object {
        @Volatile
        private var instance: ContactUserDbController? = null

        @JvmStatic
        fun get(): ContactUserDbController =
            instance ?: synchronized(this) {
                instance ?: ContactUserDbController(App.instance.applicationContext).also { instance = it }
            }
    }
}
