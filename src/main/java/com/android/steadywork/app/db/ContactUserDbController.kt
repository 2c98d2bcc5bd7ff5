package com.android.steadywork.app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.google.gson.Gson

/**
 * The user's contacts in the companies, stored on the device so that they are there before the
 * contact list is loaded. The bean is kept whole as JSON, keyed by im_user_id, tenant_id,
 * my_tenant_id.
 */
class ContactUserDbController private constructor(context: Context) {

    private val gson = Gson()

    private val helper = object : SQLiteOpenHelper(context, "contact_user.db", null, VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(CREATE_TABLE)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS contact_user")
            db.execSQL(CREATE_TABLE)
        }
    }

    /** Every row, in the order they were last stored. */
    fun searchAll(): List<ContactUserBean> {
        val list = ArrayList<ContactUserBean>()
        helper.readableDatabase.query("contact_user", arrayOf("data"), null, null, null, null, "rowid").use { cursor ->
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), ContactUserBean::class.java))
            }
        }
        return list
    }

    /** Stores the beans, replacing the rows of the same key, in one transaction. */
    fun insertOrReplace(list: List<ContactUserBean>) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            for (bean in list) {
                val values = ContentValues()
                values.put("im_user_id", bean.imUserId)
                values.put("tenant_id", bean.tenantId)
                values.put("my_tenant_id", bean.myTenantId)
                values.put("data", gson.toJson(bean))
                db.insertWithOnConflict("contact_user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        private const val VERSION = 1
        private const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS contact_user (im_user_id TEXT NOT NULL, tenant_id INTEGER NOT NULL, my_tenant_id INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (im_user_id, tenant_id, my_tenant_id))"

        @Volatile
        private var instance: ContactUserDbController? = null

        @JvmStatic
        fun get(): ContactUserDbController =
            instance ?: synchronized(this) {
                instance ?: ContactUserDbController(App.instance.applicationContext).also { instance = it }
            }
    }
}
