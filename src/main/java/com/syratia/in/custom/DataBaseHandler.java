/*
 * Keeps file records in a local SQLite database named FileDB, in two tables that share the same
 * nine text columns: File and NotificationFile. The constructor opens the database and runs the
 * create statements at once, so both tables exist before any other call. Each add method works as
 * a toggle: an id already in the table is deleted rather than inserted again. The list readers map
 * columns by position 0 to 8 onto FileDataContainer fields, so they depend on the column order
 * written in onCreate. The clear methods drop one table and rebuild it through onCreate.
 */
package com.syratia.in.custom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syratia.in.datacontainer.FileDataContainer;

import java.util.ArrayList;

public class DataBaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "FileDB";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_CATEGORYNAME = "category_name";
    private static final String KEY_DOWNLOAD = "download";
    private static final String KEY_EXTENSION = "extension";
    private static final String KEY_FILENAME = "file_name";
    private static final String KEY_ID = "id";
    private static final String KEY_PREVIEW = "preview";
    private static final String KEY_SIZE = "size";
    private static final String KEY_STATUS = "status";
    private static final String KEY_URL = "url";
    private static final String TABLE_FILES = "File";
    private static final String TABLE_NOTIFICATION_FILES = "NotificationFile";
    /**
     * Projection used by the isFile and isNotificationFile queries; only the row count of those
     * queries is read, so the listed columns do not change their results.
     */
    String[] columns = {KEY_ID, KEY_URL, KEY_STATUS, KEY_FILENAME, KEY_EXTENSION, KEY_PREVIEW, KEY_CATEGORYNAME, KEY_DOWNLOAD, KEY_SIZE};

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase runs onCreate only for a new database file; calling onCreate again
        // here is harmless because both statements use IF NOT EXISTS.
        createdb();
    }

    public void createdb() {
        SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // The id column has no PRIMARY KEY or UNIQUE constraint, so one row per id holds only
        // through the check in addFile. The column order here fixes the cursor indexes read in
        // getAllFiles, with id at 0 and size at 8.
        String CREATE_File_TABLE = "CREATE TABLE IF NOT EXISTS File (id TEXT," + KEY_URL + " TEXT," + KEY_STATUS + " TEXT," + KEY_FILENAME + " TEXT," + KEY_EXTENSION + " TEXT," + KEY_PREVIEW + " TEXT," + KEY_CATEGORYNAME + " TEXT," + KEY_DOWNLOAD + " TEXT," + KEY_SIZE + " TEXT);";
        db.execSQL(CREATE_File_TABLE);
        String CREATE_Notification_File_TABLE = "CREATE TABLE IF NOT EXISTS NotificationFile (id TEXT," + KEY_URL + " TEXT," + KEY_STATUS + " TEXT," + KEY_FILENAME + " TEXT," + KEY_EXTENSION + " TEXT," + KEY_PREVIEW + " TEXT," + KEY_CATEGORYNAME + " TEXT," + KEY_DOWNLOAD + " TEXT," + KEY_SIZE + " TEXT);";
        db.execSQL(CREATE_Notification_File_TABLE);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row in both tables before they are recreated
        // empty.
        db.execSQL("DROP TABLE IF EXISTS File");
        db.execSQL("DROP TABLE IF EXISTS NotificationFile");
        onCreate(db);
    }

    public void addFile(FileDataContainer file) {
        // Adding an id that is already stored removes it. For example, calling addFile twice with
        // id "7" inserts the row the first time and deletes it the second time, leaving no row.
        if (isFile(file.id)) {
            deleteFile(file);
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, file.id);
        values.put(KEY_URL, file.url);
        values.put(KEY_STATUS, file.status);
        values.put(KEY_FILENAME, file.file_name);
        values.put(KEY_EXTENSION, file.extension);
        values.put(KEY_PREVIEW, file.preview);
        values.put(KEY_CATEGORYNAME, file.category_name);
        values.put(KEY_DOWNLOAD, file.download);
        values.put(KEY_SIZE, file.size);
        // The id was just checked as absent, so this insert keeps at most one row per id.
        db.insert(TABLE_FILES, null, values);
        db.close();
    }

    public void addNotificationFile(FileDataContainer file) {
        // Same toggle rule as addFile, applied to the NotificationFile table; the two tables are
        // checked independently, so one id can be stored in both.
        if (isNotificationFile(file.id)) {
            deleteNotificationFile(file);
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, file.id);
        values.put(KEY_URL, file.url);
        values.put(KEY_STATUS, file.status);
        values.put(KEY_FILENAME, file.file_name);
        values.put(KEY_EXTENSION, file.extension);
        values.put(KEY_PREVIEW, file.preview);
        values.put(KEY_CATEGORYNAME, file.category_name);
        values.put(KEY_DOWNLOAD, file.download);
        values.put(KEY_SIZE, file.size);
        db.insert(TABLE_NOTIFICATION_FILES, null, values);
        db.close();
    }

    public boolean isFile(String fileID) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches rows whose id equals fileID exactly, passed as a bound argument; any count above
        // zero means the id is stored.
        Cursor cursor = db.query(TABLE_FILES, this.columns, "id=?", new String[]{fileID}, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public boolean isNotificationFile(String fileID) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NOTIFICATION_FILES, this.columns, "id=?", new String[]{fileID}, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public ArrayList<FileDataContainer> getAllFiles() {
        ArrayList<FileDataContainer> FileList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // SELECT * returns columns in their table order, which the indexes below rely on: 0 id, 1
        // url, 2 status, 3 file_name, 4 extension, 5 preview, 6 category_name, 7 download, 8 size.
        Cursor cursor = db.rawQuery("SELECT  * FROM File", null);
        // On an empty table moveToFirst returns false, so the method returns an empty list rather
        // than null.
        if (cursor.moveToFirst()) {
            do {
                FileDataContainer Files = new FileDataContainer();
                Files.id = cursor.getString(0);
                Files.url = cursor.getString(1);
                Files.status = cursor.getString(2);
                Files.file_name = cursor.getString(3);
                Files.extension = cursor.getString(4);
                Files.preview = cursor.getString(5);
                Files.category_name = cursor.getString(6);
                Files.download = cursor.getString(7);
                Files.size = cursor.getString(8);
                FileList.add(Files);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return FileList;
    }

    public ArrayList<FileDataContainer> getAllNotificationFiles() {
        ArrayList<FileDataContainer> FileList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Same positional mapping as getAllFiles, applied to NotificationFile rows.
        Cursor cursor = db.rawQuery("SELECT  * FROM NotificationFile", null);
        if (cursor.moveToFirst()) {
            do {
                FileDataContainer Files = new FileDataContainer();
                Files.id = cursor.getString(0);
                Files.url = cursor.getString(1);
                Files.status = cursor.getString(2);
                Files.file_name = cursor.getString(3);
                Files.extension = cursor.getString(4);
                Files.preview = cursor.getString(5);
                Files.category_name = cursor.getString(6);
                Files.download = cursor.getString(7);
                Files.size = cursor.getString(8);
                FileList.add(Files);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return FileList;
    }

    public void deleteFile(FileDataContainer file) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row whose id matches; with the toggle in addFile that is at most one row.
        db.delete(TABLE_FILES, "id = ?", new String[]{String.valueOf(file.id)});
        db.close();
    }

    public void deleteNotificationFile(FileDataContainer file) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NOTIFICATION_FILES, "id = ?", new String[]{String.valueOf(file.id)});
        db.close();
    }

    public void deleteAllFile() {
        SQLiteDatabase db = getWritableDatabase();
        // Only the File table is emptied. The NotificationFile statement in onCreate finds its
        // table already present and leaves it and its rows unchanged.
        db.execSQL("DROP TABLE IF EXISTS File");
        onCreate(db);
    }

    public void deleteNotificationAllFile() {
        SQLiteDatabase db = getWritableDatabase();
        // Mirror of deleteAllFile: NotificationFile is rebuilt empty while File keeps its rows.
        db.execSQL("DROP TABLE IF EXISTS NotificationFile");
        onCreate(db);
    }
}
