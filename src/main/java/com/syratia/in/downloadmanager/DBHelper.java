/*
 * Each DBHelper opens the same app-private SQLite file named DownloadDB; SQLiteOpenHelper opens it
 * only on the first getReadableDatabase or getWritableDatabase call, running onCreate if the file
 * does not exist yet.
 */
package com.syratia.in.downloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the download service: one row per download in DOWNLOAD_TABLE (see
 * DownLoadServiceKK for what the columns hold). Every column is TEXT, as the code reads them with
 * getString, and compares FILE_DOWNLOADMANAGER_ID and FILE_IS_IN_PAUSE as text ("0", "1", "2"); the
 * ids it stores as numbers come back as their digits.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DOWNLOAD_TABLE = "downloads";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_ICON = "file_icon";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_VERSION = "file_version";
    public static final String FILE_LOCATION = "file_location";
    public static final String FILE_DOWNLOAD_ID = "file_download_id";
    public static final String FILE_DOWNLOAD_PROGRESS = "file_download_progress";
    public static final String FILE_LAST_MODIFICATION = "file_last_modification";
    public static final String FILE_DOWNLOAD_SPEED = "file_download_speed";
    public static final String FILE_IS_IN_PAUSE = "file_is_in_pause";
    public static final String FILE_TO_DOWNLOAD = "file_to_download";
    public static final String FILE_DOWNLOADMANAGER_ID = "file_downloadmanager_id";
    /**
     * The constant's name and its column text differ in spelling; tables already created keep this
     * text, so changing it breaks queries on existing databases.
     */
    public static final String FILE_DOWNLODED_DATA = "file_downloaded_data";
    public static final String FILE_TOTAL_DATA = "file_total_data";
    public static final String FILE_DOWNLOAD_PERCENT = "file_download_percent";

    /**
     * Version 1: SQLiteOpenHelper compares it with the version stored in the file and calls
     * onUpgrade when this number is higher.
     */
    public DBHelper(Context context) {
        super(context, "DownloadDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint, so nothing stops two rows sharing a
        // FILE_DOWNLOAD_ID; Constant.getFileToDownload then takes the first row the query returns.
        db.execSQL("CREATE TABLE " + DOWNLOAD_TABLE + " ("
                + FILE_NAME + " TEXT, "
                + FILE_ICON + " TEXT, "
                + FILE_SIZE + " TEXT, "
                + FILE_VERSION + " TEXT, "
                + FILE_LOCATION + " TEXT, "
                + FILE_DOWNLOAD_ID + " TEXT, "
                + FILE_DOWNLOAD_PROGRESS + " TEXT, "
                + FILE_LAST_MODIFICATION + " TEXT, "
                + FILE_DOWNLOAD_SPEED + " TEXT, "
                + FILE_IS_IN_PAUSE + " TEXT, "
                + FILE_TO_DOWNLOAD + " TEXT, "
                + FILE_DOWNLOADMANAGER_ID + " TEXT, "
                + FILE_DOWNLODED_DATA + " TEXT, "
                + FILE_TOTAL_DATA + " TEXT, "
                + FILE_DOWNLOAD_PERCENT + " TEXT)");
    }

    /**
     * Empty, so raising the version changes no existing table; a column added in onCreate reaches
     * only fresh installs unless this method alters the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
