package com.ixralix.llc.pgei.control;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path that can be read as a File: a file Uri's own path, the
 * MediaStore "_data" column of a content Uri, or else a copy of the content in the app's cache
 * folder. Returns null only when the content cannot be read at all.
 */
public class FilePath {

    private static final String TAG = "FilePath";

    public static String getPath(final Context context, final Uri uri) {
        // A file Uri's path is returned as it is, without checking that it can be read. The scheme
        // compare ignores case.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // The "_data" column can be missing, null, or name a file this app may not read, so it is
        // used only when File.canRead agrees; otherwise the content is copied.
        String path = dataColumn(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String dataColumn(Context context, Uri uri) {
        String[] column = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
            // getColumnIndex gives -1 when the provider has no such column, so it is checked
            // before getString.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column[0]) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column[0]));
            }
        } catch (Exception e) {
            // Any query failure is only logged, and the copy path is tried next.
            Log.e(TAG, "query " + uri, e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The time prefix keeps two picks of the same name apart. A null last segment becomes
        // "null", and anything outside letters, digits, '.', '_' and '-' becomes '_', so no '/'
        // can reach the name.
        File file = new File(dir, System.currentTimeMillis() + "_"
                + String.valueOf(uri.getLastPathSegment()).replaceAll("[^A-Za-z0-9._-]", "_"));
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri, e);
            return null;
        }
    }
}
