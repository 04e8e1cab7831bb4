/*
 * Maps a picked item's Uri to a file path, or null when none can be found. File Uris give their
 * path directly. External-storage documents are rebuilt from the document id. Media documents are
 * looked up as a row of the external video table. Any other content Uri has its own "_data" column
 * read.
 */
package com.syratia.in.option;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked video into a file path, or null when it has none.
 */
public class FilePathhelper {

    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Schemes other than file and content give null.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String selection = null;
        String[] selectionArgs = null;
        // The split limit is 2, so "primary:Movies/a:b.mp4" yields "primary" and "Movies/a:b.mp4".
        // Only the primary volume is resolved; other volumes give null.
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document id "primary:relative/path"
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Document id "video:ROW_ID" names a row of the video table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // The part after the colon is used as a video row id whatever the prefix is.
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = "_id=?";
            selectionArgs = new String[]{split[1]};
        }
        // For a media document this queries the video table by _id; otherwise it queries the given
        // Uri itself.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read. getColumnIndexOrThrow throws if the provider has no
            // "_data" column, and the finally closes the cursor in every case.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }
}
