/*
 * File helpers around the app's storage: per-type directories, assets read as UTF-8 text, Uri
 * content resolved or copied to files, files shared through the app's FileProvider, and MIME types
 * looked up by name. readAll is the stream reader behind both assets and copies, and getFilePath
 * writes its copies into getDir's "cache" directory. Failures mostly come back as null rather than
 * as exceptions.
 */
package com.lc.baselib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * App files: one directory per type, assets, and files behind Uris.
 */
public class StorageUtils {

    /**
     * The app's own directory for a type (Environment.DIRECTORY_DOWNLOADS, "cache", ...), made if
     * missing: on external storage when there is some, else in internal files.
     */
    public static File getDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            // getExternalFilesDir returns null when external storage is unavailable.
            dir = new File(context.getFilesDir(), type);
        }
        // The mkdirs result is not checked; it is false both on failure and when the directory
        // already exists.
        dir.mkdirs();
        return dir;
    }

    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives null, so callers must check.
            return null;
        }
    }

    /**
     * The file behind a file Uri or a media Uri that names one; null otherwise.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The Uri's path is used as it stands.
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the MediaStore DATA column is read; a provider without it throws or returns no
            // row, and both end in null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    // A path that no longer points at an existing file also gives null.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        return new File(path);
                    }
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A copy of the Uri's content in the cache directory; null when it cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = uri.getLastPathSegment();
        // The timestamp prefix keeps copies of same-named Uris apart, and new File(name).getName()
        // drops any directory part of the segment; e.g. a segment "images/photo.jpg" becomes
        // "<millis>_photo.jpg".
        File file = new File(getDir(context, "cache"), System.currentTimeMillis() + "_" + (name == null ? "file" : new File(name).getName()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null for some providers, which also gives null.
            if (in == null) {
                return null;
            }
            // The whole content is held in memory before it is written out.
            out.write(readAll(in));
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A content Uri of this app's FileProvider ("<package>.fileprovider") for the file; the intent
     * gets read and write grants for it.
     */
    public static Uri getUriForFile(Context context, Intent intent, File file) {
        // The grants go on the intent so the app that receives the Uri may read and write it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The authority must match the app's FileProvider declaration; FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String getMimeType(File file) {
        // Lower-cased because MimeTypeMap lookups are case-sensitive; e.g. "IMG.JPG" gives "jpg"
        // and then image/jpeg, and an unknown or empty extension falls back to
        // application/octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * The extension without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot in the file name counts: "a.tar.gz" gives "gz", "dir.v2/file" gives ""
        // and "name." gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream and may fill less than the buffer, so only n bytes are
        // copied each time.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
