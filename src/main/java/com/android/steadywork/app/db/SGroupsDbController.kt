package com.android.steadywork.app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.group.SGroupInfoBean

/**
 * The groups (chats) the user is in, stored on the device. The bean is kept whole as JSON, keyed
 * by group_id, tenant_id.
 */
class SGroupsDbController private constructor(context: Context) : JsonTableController<SGroupInfoBean>(
    context,
    "s_groups",
    "CREATE TABLE IF NOT EXISTS s_groups (group_id TEXT NOT NULL, tenant_id INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (group_id, tenant_id))",
    SGroupInfoBean::class.java
) {
    /** Stores the beans, replacing the rows of the same key, in one transaction. */
    fun insertOrReplace(list: List<SGroupInfoBean>) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            for (bean in list) {
                val values = ContentValues()
                values.put("group_id", bean.groupId)
                values.put("tenant_id", bean.tenantId)
                values.put("data", gson.toJson(bean))
                db.insertWithOnConflict("s_groups", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        @Volatile
        private var instance: SGroupsDbController? = null

        @JvmStatic
        fun get(): SGroupsDbController =
            instance ?: synchronized(this) {
                instance ?: SGroupsDbController(App.instance.applicationContext).also { instance = it }
            }
    }
}
