package com.android.steadywork.app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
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
    /** Stores the contacts in one transaction, each replacing the row of the same keys. */
    fun insertOrReplaceInTx(list: List<ContactUserBean>) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            for (bean in list) {
                db.insertWithOnConflict("contact_user", null, ContentValues().apply {
                    put("im_user_id", bean.imUserId)
                    put("tenant_id", bean.tenantId)
                    put("my_tenant_id", bean.myTenantId)
                    put("data", gson.toJson(bean))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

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
