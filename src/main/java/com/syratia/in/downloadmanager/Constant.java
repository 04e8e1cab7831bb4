package com.syratia.in.downloadmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.syratia.in.datacontainer.SecurePreferences;

import java.io.File;

/**
 * Names and helpers of the download service and the downloads screen.
 */
public class Constant {
    /**
     * The settings key of the download folder. The settings screen stores a full path under it;
     * DownLoadServiceKK stores the bare folder name "whatsappvideos" when it is empty.
     */
    public static final String DEFAULT_PATH = "PATH";
    /** The extra of the download notification's intent; MyTabActivity opens the downloads screen when it is "click". */
    public static final String FROM_WHERE_INTENT = "downloadnotification";

    /**
     * The download folder from the setting under DEFAULT_PATH: an absolute path is taken as it is,
     * a bare name is a folder in the external storage directory. The folder is made if missing.
     */
    public static String getFullPath(Context context) {
        String stored = SecurePreferences.getStringPreference(context, DEFAULT_PATH);
        File folder = new File(stored);
        if (!folder.isAbsolute()) {
            folder = new File(Environment.getExternalStorageDirectory(), stored);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** The url stored for the download whose FILE_DOWNLOAD_ID is taskId, or "" when there is none. */
    public static String getFileToDownload(String taskId, Context context) {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor c = db.query(DBHelper.DOWNLOAD_TABLE, new String[]{DBHelper.FILE_TO_DOWNLOAD}, DBHelper.FILE_DOWNLOAD_ID + "=?", new String[]{taskId}, null, null, null);
        String url = "";
        if (c.moveToFirst()) {
            url = c.getString(0);
        }
        c.close();
        db.close();
        return url;
    }

    /** Opens the file at path in an app that shows its type; "No App Found" when there is none. */
    public static void playFile(Context context, String path) {
        try {
            context.startActivity(playFileIntent(context, path));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No App Found", Toast.LENGTH_LONG).show();
        }
    }

    /** A view intent for the file at path, typed by its extension. */
    public static Intent playFileIntent(Context context, String path) {
        String name = path.toLowerCase();
        String type = "*/*";
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".mpg") || name.endsWith(".mpeg") || name.endsWith(".mpe")) {
            type = "video/*";
        } else if (name.endsWith(".mp3") || name.endsWith(".wav")) {
            type = "audio/*";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
            type = "image/*";
        } else if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Hands the apk at path to the package installer. */
    public static void installApplication(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Asks the media scanner to scan the file at path, so media lists show (or drop) it. */
    public static void notifyMediaScannerService(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
