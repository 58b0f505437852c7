/*
 * Stands in for the OpenIntents File Manager library's application hook (not served by any
 * registry): init(Context) records the application so the file picker (IntentFilterActivity) has a
 * default folder to start in.
 */
package org.openintents.filemanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManagerApplication {
    private static Context _context;

    public static void init(Context context) {
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The folder a pick starts in when the caller names none: the external storage when it is
     * mounted, else the application's files folder.
     */
    public static File getDefaultFolder() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return _context != null ? _context.getFilesDir() : new File("/");
    }
}
