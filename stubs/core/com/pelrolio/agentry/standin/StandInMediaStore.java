package com.pelrolio.agentry.standin;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks:
 * its pictures, each a row whose _data is the picture's file. A new row without a file gets one in
 * the pictures folder, which the camera then writes; deleting a row deletes its file. With it the
 * device has a camera app and a gallery, whose part the host plays ({@link #picture}).
 */
public class StandInMediaStore extends ContentProvider {
    private final Map<Long, String> _files = new LinkedHashMap<Long, String>();
    private long _nextId = 1;

    /** The device gets the media store, a camera app, a gallery and the system's app chooser. */
    static void install(Application app) {
        Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
        String[][] apps = {{MediaStore.ACTION_IMAGE_CAPTURE, "com.example.camera"},
                {Intent.ACTION_GET_CONTENT, "com.example.gallery"}, {Intent.ACTION_CHOOSER, "android"}};
        for (String[] other : apps) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = other[1];
            info.activityInfo.name = other[1] + ".MainActivity";
            Intent intent = new Intent(other[0]);
            Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    other[0].equals(Intent.ACTION_GET_CONTENT) ? intent.setType("image/*") : intent, info);
        }
    }

    /**
     * The camera's or the gallery's answer to a start for a picture, the file at the path: the
     * camera writes it to the row it was given (EXTRA_OUTPUT), the gallery answers the Uri of its
     * row. @return the Uri, or null when the start did not ask for a picture
     */
    static Uri picture(Intent start, String path) {
        Intent asked = Intent.ACTION_CHOOSER.equals(start.getAction()) ? (Intent) start.getParcelableExtra(Intent.EXTRA_INTENT) : start;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (asked != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (Cursor row = resolver.query(output, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                row.moveToFirst();
                Files.copy(new File(path).toPath(), new File(row.getString(0)).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalArgumentException("No picture at " + path, e);
            }
            return output;
        }
        if (asked != null && Intent.ACTION_GET_CONTENT.equals(asked.getAction()) && String.valueOf(asked.getType()).startsWith("image/")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = _nextId++;
        String file = values == null ? null : values.getAsString(MediaStore.MediaColumns.DATA);
        if (file == null) {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            file = new File(folder, "IMG_" + id + ".jpg").getPath();
        }
        _files.put(id, file);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The row of the Uri's id, or of the selection "_id=?". */
    private static Long id(Uri uri, String selection, String[] args) {
        try {
            return "_id=?".equals(selection) ? Long.valueOf(args[0]) : ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        Long id = id(uri, selection, args);
        String file = id == null ? null : _files.get(id);
        if (file != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.MediaColumns._ID.equals(columns[i]) ? id
                        : MediaStore.MediaColumns.DATA.equals(columns[i]) ? file : new File(file).getName();
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        Long id = id(uri, selection, args);
        String file = id == null ? null : _files.remove(id);
        if (file == null) {
            return 0;
        }
        new File(file).delete();
        return 1;
    }

    /** No caller changes a row. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
