package com.android.steadywork.app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson

/**
 * A table on the device, in a database file of its own name, whose rows keep a bean whole as
 * JSON in the column data.
 */
abstract class JsonTableController<T>(
    context: Context,
    private val table: String,
    private val createTable: String,
    private val type: Class<T>
) {
    protected val gson = Gson()

    protected val helper = object : SQLiteOpenHelper(context, "$table.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(createTable)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS $table")
            db.execSQL(createTable)
        }
    }

    /** Every row, in the order they were last stored. */
    fun searchAll(): List<T> {
        val list = ArrayList<T>()
        helper.readableDatabase.query(table, arrayOf("data"), null, null, null, null, "rowid").use { cursor ->
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), type))
            }
        }
        return list
    }
}
