package com.android.steadywork.app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.email.EmailBean

/**
 * The mails kept on the device, keyed by account_id, folder, uid; the bean is kept whole as JSON
 * (without its body, which is in a file).
 */
class EmailDbController private constructor(context: Context) : JsonTableController<EmailBean>(
    context,
    "email",
    "CREATE TABLE IF NOT EXISTS email (account_id INTEGER NOT NULL, folder TEXT NOT NULL, uid INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (account_id, folder, uid))",
    EmailBean::class.java
) {
    fun getEmailByIdAndUid(accountId: Long, folder: String, uid: Long): EmailBean? =
        helper.readableDatabase.query(
            "email", arrayOf("data"), "account_id = ? AND folder = ? AND uid = ?",
            arrayOf(accountId.toString(), folder, uid.toString()), null, null, null
        ).use { cursor -> if (cursor.moveToFirst()) gson.fromJson(cursor.getString(0), EmailBean::class.java) else null }

    /** Stores the bean, replacing the row of the same key; the row's id. */
    fun insertOrReplace(bean: EmailBean): Long {
        val values = ContentValues()
        values.put("account_id", bean.accountId)
        values.put("folder", bean.folder)
        values.put("uid", bean.uid)
        values.put("data", gson.toJson(bean))
        return helper.writableDatabase.insertWithOnConflict("email", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        @Volatile
        private var instance: EmailDbController? = null

        @JvmStatic
        fun get(): EmailDbController =
            instance ?: synchronized(this) {
                instance ?: EmailDbController(App.instance.applicationContext).also { instance = it }
            }
    }
}
