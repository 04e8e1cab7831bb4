/*
 * Serves one SQLite table through a ContentProvider. The two paths are matched only to accept or
 * reject a Uri; every operation then runs on the same table. insert forces status pending and
 * stamps the time. query, update and delete pass the caller's selection through unchanged. Every
 * call reaches the database through getDatabase, which reopens the helper when the file is gone.
 */
package com.syratia.in.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The table of the app's own download manager, kept in the database "downloads.db".
 * content://com.syratia.in.downloads/my_downloads: rows of one package (DownloadManager adds the
 * package to the selection); content://com.syratia.in.downloads/all_downloads: every row (the
 * manifest guards this path with ACCESS_DOWNLOAD_MANAGER_ADVANCED, the provider as a whole with
 * ACCESS_DOWNLOAD_MANAGER). Both reach the same table.
 * A process that opens the database has no download running yet, so rows left "running" by an
 * earlier process go back to pending. When the file has been deleted (the clear-cache item), the
 * next call opens a new, empty database.
 */
public class DownloadProvider extends ContentProvider {
    /**
     * The authority must match the provider entry in the manifest for the resolver to reach this
     * class.
     */
    static final String AUTHORITY = "com.syratia.in.downloads";
    static final Uri MY_DOWNLOADS_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");
    static final Uri ALL_DOWNLOADS_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");
    static final String DB_NAME = "downloads.db";
    static final String TABLE = "downloads";

    static final String COLUMN_URI = "uri";
    static final String COLUMN_MEDIA_TYPE = "media_type";
    static final String COLUMN_HINT = "hint";
    static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";
    static final String COLUMN_SHOW_RUNNING_NOTIFICATION = "show_running_notification";
    static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
    static final String COLUMN_TRANSFER_RATE = "transfer_rate";

    private static final int MY_DOWNLOADS = 1;
    private static final int ALL_DOWNLOADS = 2;
    /**
     * The match codes are never branched on; NO_MATCH is the only result that changes behavior.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "my_downloads", MY_DOWNLOADS);
        sMatcher.addURI(AUTHORITY, "all_downloads", ALL_DOWNLOADS);
    }

    private DatabaseHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version would keep the existing
            // table unchanged.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // total_size defaults to -1 until DownloadService writes the Content-Length. status
            // defaults to pending, and both flags default to 1.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + DownloadManager.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_URI + " TEXT, "
                    + DownloadManager.COLUMN_TITLE + " TEXT, "
                    + COLUMN_MEDIA_TYPE + " TEXT, "
                    + COLUMN_HINT + " TEXT, "
                    + COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + " INTEGER NOT NULL DEFAULT 1, "
                    + COLUMN_SHOW_RUNNING_NOTIFICATION + " INTEGER NOT NULL DEFAULT 1, "
                    + COLUMN_NOTIFICATION_PACKAGE + " TEXT, "
                    + DownloadManager.COLUMN_STATUS + " INTEGER NOT NULL DEFAULT " + DownloadManager.STATUS_PENDING + ", "
                    + DownloadManager.COLUMN_REASON + " INTEGER NOT NULL DEFAULT 0, "
                    + DownloadManager.COLUMN_TOTAL_SIZE_BYTES + " INTEGER NOT NULL DEFAULT -1, "
                    + DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_TRANSFER_RATE + " INTEGER NOT NULL DEFAULT 0, "
                    + DownloadManager.COLUMN_LOCAL_URI + " TEXT, "
                    + DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
            db.update(TABLE, values, DownloadManager.COLUMN_STATUS + "=?",
                    new String[]{String.valueOf(DownloadManager.STATUS_RUNNING)});
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database opens on the first call to getDatabase.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Synchronized so the service's worker threads and other callers cannot swap mHelper under
     * each other. An open helper returns its cached connection even after the file is deleted, so
     * existence is checked after getWritableDatabase and a new helper then creates a fresh file.
     */
    private synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (!getContext().getDatabasePath(DB_NAME).exists()) {
            mHelper.close();
            mHelper = new DatabaseHelper(getContext());
            db = mHelper.getWritableDatabase();
        }
        return db;
    }

    private static void checkUri(Uri uri) {
        if (sMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        // Both paths report the same directory-style MIME type.
        return "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        // The caller's values are copied. The status and timestamp written here replace any the
        // caller passed.
        ContentValues row = new ContentValues(values);
        row.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
        row.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        long id = getDatabase().insert(TABLE, null, row);
        // SQLiteDatabase.insert gives -1 on failure, which becomes null. Otherwise the new _id is
        // appended to whichever path was used.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        // The selection is the caller's alone. The package filter for my_downloads is added by
        // DownloadManager, not here.
        return getDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        // Returns the number of rows changed; DownloadService reads 1 as a successful claim.
        return getDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        // Returns the number of rows deleted.
        return getDatabase().delete(TABLE, selection, selectionArgs);
    }
}
