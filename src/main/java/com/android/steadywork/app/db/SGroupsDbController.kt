package com.android.steadywork.app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.google.gson.Gson

/**
 * The groups (chats) the user is in, stored on the device. The bean is kept whole as JSON, keyed
 * by group_id, tenant_id.
 */
class SGroupsDbController private constructor(context: Context) {

    private val gson = Gson()

    private val helper = object : SQLiteOpenHelper(context, "s_groups.db", null, VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(CREATE_TABLE)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS s_groups")
            db.execSQL(CREATE_TABLE)
        }
    }

    /** Every row, in the order they were last stored. */
    fun searchAll(): List<SGroupInfoBean> {
        val list = ArrayList<SGroupInfoBean>()
        helper.readableDatabase.query("s_groups", arrayOf("data"), null, null, null, null, "rowid").use { cursor ->
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), SGroupInfoBean::class.java))
            }
        }
        return list
    }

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
        private const val VERSION = 1
        private const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS s_groups (group_id TEXT NOT NULL, tenant_id INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (group_id, tenant_id))"

        @Volatile
        private var instance: SGroupsDbController? = null

        @JvmStatic
        fun get(): SGroupsDbController =
            instance ?: synchronized(this) {
                instance ?: SGroupsDbController(App.instance.applicationContext).also { instance = it }
            }
    }
}
