// Stand-in for the IM SDK (com.im.imsdk): finds IM databases of the old naming that still have to
// be imported. Current databases are named "im_<steadyWorkId>" (BaseManager.dbName); old ones were
// "<steadyWorkId>.db" or "<steadyWorkId>_<part>.db" in the app's databases folder.
package com.im.imsdk.db;

import android.content.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
}
