// Stand-in for the IM SDK (com.im.imsdk): finds IM databases of the old naming that still have to
// be imported. Current databases are named "im_<steadyWorkId>" (BaseManager.dbName); old ones were
// "<steadyWorkId>.db" or "<steadyWorkId>_<part>.db" in the app's databases folder; importing moves
// their tables' rows into the current database.
package com.im.imsdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.im.imsdk.manger.BaseManager;

public final class WCDBEncryptHelper {
    private WCDBEncryptHelper() {}

    public static List<File> checkIMUpgrade(Context context, String steadyWorkId) {
        List<File> oldFiles = new ArrayList<>();
        File dir = context.getDatabasePath("im").getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || steadyWorkId == null || steadyWorkId.isEmpty()) return oldFiles;
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && (name.equals(steadyWorkId + ".db")
                    || (name.startsWith(steadyWorkId + "_") && name.endsWith(".db")))) {
                oldFiles.add(file);
            }
        }
        return oldFiles;
    }

    /**
     * Moves the old databases into the current one (BaseManager.dbName): the rows of each old table
     * join the table of that name there (made with the old one's columns when missing), then the
     * old file is deleted.
     */
    public static void importOldDatabases(Context context, List<File> oldFiles) {
        try (SQLiteDatabase db = context.openOrCreateDatabase(BaseManager.dbName, Context.MODE_PRIVATE, null)) {
            for (File file : oldFiles) {
                db.execSQL("ATTACH DATABASE ? AS old", new Object[] {file.getPath()});
                try (Cursor tables = db.rawQuery(
                        "SELECT name FROM old.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", null)) {
                    while (tables.moveToNext()) {
                        String table = "\"" + tables.getString(0) + "\"";
                        db.execSQL("CREATE TABLE IF NOT EXISTS main." + table + " AS SELECT * FROM old." + table + " WHERE 0");
                        db.execSQL("INSERT INTO main." + table + " SELECT * FROM old." + table);
                    }
                }
                db.execSQL("DETACH DATABASE old");
                SQLiteDatabase.deleteDatabase(file);
            }
        }
    }
}
