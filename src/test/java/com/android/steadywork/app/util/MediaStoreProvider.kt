package com.android.steadywork.app.util

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * A device's media store, for the tests: the rows of the media files on the device, as a gallery
 * holds them. A row inserted without a file (the camera's) gets one under [dir].
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    lateinit var dir: File

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, " + COLUMNS.drop(1).joinToString { if (it in TEXT) "$it TEXT" else "$it INTEGER" } + ")")
        dir = File(context!!.cacheDir, "DCIM").apply { mkdirs() }
        return true
    }

    private fun where(uri: Uri, selection: String?) =
        uri.lastPathSegment?.toLongOrNull()?.let { "_id=$it" } ?: selection

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        db.query("files", projection, where(uri, selection), args, null, null, sort)

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle.EMPTY
        val limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)?.let { " LIMIT $it" } ?: ""
        return query(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
            args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER) + limit)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values).apply { keySet().filter { it !in COLUMNS }.forEach(::remove) }
        val mime = row.getAsString("mime_type") ?: ""
        row.put("media_type", if (mime.startsWith("video")) 3 else 1)
        if (!row.containsKey("_data")) row.put("_data", File(dir, row.getAsString("_display_name")).path)
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf("_data"), null, null, null).use { it.moveToFirst(); it.getString(0) }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    companion object {
        val COLUMNS = listOf(
            "_id", "_data", "mime_type", "media_type", "width", "height", "duration", "_size", "bucket_id",
            "bucket_display_name", "_display_name", "date_added", "date_modified", "datetaken", "orientation",
            "relative_path", "is_pending"
        )
        val TEXT = listOf("_data", "mime_type", "bucket_display_name", "_display_name", "relative_path")
    }
}
