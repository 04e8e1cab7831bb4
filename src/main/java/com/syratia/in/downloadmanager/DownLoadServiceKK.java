/*
 * Runs file downloads through the FileDownloader library and mirrors each one as a row in a SQLite
 * table through DBHelper. In that table, FILE_IS_IN_PAUSE holds "0" for running, "1" for paused
 * and "2" for queued, and a FILE_DOWNLOADMANAGER_ID of "0" marks a finished row. startDownload
 * checks for duplicates and existing files, then either starts a task with startActualDownload or
 * parks it with addToQue once the active count reaches the queue limit. Progress callbacks feed
 * UpdateDB, which stores byte counts and refreshes a progress notification; completion feeds
 * RebuilAsync, which marks the row finished, and startQueDownload then launches the next queued
 * row. Network changes pause or resume unfinished rows through LoadDownloadingList, and
 * stopForeground is called whenever the count of unfinished, unpaused rows reaches zero after a
 * pause, delete or completion.
 */
package com.syratia.in.downloadmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.syratia.in.R;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.providers.downloads.DownloadManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Receives connect and disconnect callbacks from NetworkChangeReceiver. Bound clients reach the
 * instance through DownloadBinder; LoadDownloadingList reaches it through VFWApplication.
 */
public class DownLoadServiceKK extends Service implements NetworkChangeReceiver.onNetoworkConnected, NetworkChangeReceiver.onNetoworkDisConnected {
    /**
     * Set in onStartCommand; deleteDownloadDownloaded sends its media scan broadcast through it.
     */
    Context ctx;
    DBHelper helper;
    /**
     * Save root ending in a separator, so each task path is this value plus a bare file name.
     */
    String llsApkFilePath;
    /**
     * Shared handle that most methods reassign, including the background parts of UpdateDB and
     * RebuilAsync.
     */
    SQLiteDatabase db;
    /**
     * Rebuilt by getDBdownloadingData on a background thread and read afterwards in
     * LoadDownloadingList.onPostExecute.
     */
    ArrayList<DownloadOnGoingFragment.Downloading> Downloading_list;
    /**
     * Assigned only in startActualDownload and stays null until the first start, which is why the
     * delete methods check it before cancelling.
     */
    NotificationManager notificationmanager;
    /**
     * One builder serves every progress notification. Each startActualDownload replaces it, and
     * showDownloadingNotification resets its title and progress for each task before posting.
     */
    private NotificationCompat.Builder mBuilder;
    DownloadManager downloadManager;
    /**
     * True between onDisConnected and onConnected; LoadDownloadingList reads it when its result
     * arrives, not when it is started.
     */
    boolean isDisconnected = false;
    NotificationManager notificationmanager2;
    /**
     * Built in onStartCommand and attached to every task, so the download methods rely on
     * onStartCommand having run first.
     */
    FileDownloadSampleListener fileDownloadSampleListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One listener is shared by all tasks. Only progress and completed do work of their own;
        // the other callbacks just defer to the superclass.
        fileDownloadSampleListener = new FileDownloadSampleListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                if (this != null) {
                    // The order of this list is the contract UpdateDB reads: index 0 is the task
                    // id, 1 the bytes so far, 2 the total, 3 the speed and 4 the path.
                    ArrayList<String> passing = new ArrayList<>();
                    passing.add(String.valueOf(task.getId()));
                    passing.add(String.valueOf(soFarBytes));
                    passing.add(String.valueOf(totalBytes));
                    passing.add(String.valueOf(task.getSpeed()));
                    passing.add(task.getPath());
                    // The database write and notification refresh run through an AsyncTask instead
                    // of inside the callback.
                    new UpdateDB().execute(passing);
                    System.out.println("onProcess calles");
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // RebuilAsync posts the completion notice (see there).
                ArrayList<String> passing = new ArrayList<>();
                // RebuilAsync reads index 0 as the task id and index 1 as the saved path.
                passing.add(String.valueOf(task.getId()));
                passing.add(String.valueOf(task.getPath()));
                new RebuilAsync().execute(passing);

                // Lets the media scanner index the finished file.
                Constant.notifyMediaScannerService(DownLoadServiceKK.this, task.getPath());
                // Starts at most one queued row per completion.
                startQueDownload();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
            }
        };
        // A fresh helper and listener are built on every start command, replacing the ones from
        // any earlier call.
        helper = new DBHelper(getApplicationContext());
        initDM();
        NetworkChangeReceiver.setTheListenerOnData(this);
        NetworkChangeReceiver.setTheListenerOffData(this);
        ctx = this;
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Makes sure the DEFAULT_PATH preference is not empty, points FileDownloader's default root at
     * Constant.getFullPath, and caches that root with a trailing separator. startDownload calls it
     * again before each new download, so a changed folder setting takes effect for the next file.
     */
    private void initDM() {
        if(SecurePreferences.getStringPreference(DownLoadServiceKK.this, Constant.DEFAULT_PATH).equals("")){
            String path ="whatsappvideos";
            SecurePreferences.savePreferences(DownLoadServiceKK.this,Constant.DEFAULT_PATH,path);
        }
        String fullPath = Constant.getFullPath(this);
        FileDownloadUtils.setDefaultSaveRootPath(fullPath);
        llsApkFilePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Entry point for a new download. URL is the address, _file_name is the name saved under
     * llsApkFilePath, and file_icon is stored with the row for the download list.
     */
    public void startDownload(final String _fileToDownload, final String _file_name, final String file_icon) {
        // A duplicate is a row with the same name that is not finished, which includes paused and
        // queued rows. A non-apk duplicate only gets a toast.
        if (isDownloadingDuplicate(_file_name)) {
            if (_file_name.contains(".apk")) {
                if (!isDownloadingDuplicate(_file_name)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Please install new version of this app.!! It will take a few moments..")


                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Constant.installApplication(DownLoadServiceKK.this, Constant.getFullPath(DownLoadServiceKK.this) + "/" + _file_name);
                                }
                            })


                            .create();
                    // TYPE_SYSTEM_ALERT lets a Service show a dialog without an activity window;
                    // on Android this window type needs the system-alert-window permission.
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alertDialog.show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Already downloading this file..", Toast.LENGTH_LONG).show();
            }
        } else {
            initDM();
            // Percent-escapes spaces and square brackets only. For example, "a b[1].mp4" becomes
            // "a%20b%5B1%5D.mp4".
            final String final_fileToDownload = _fileToDownload.replaceAll(" ", "%20").replaceAll("\\[", "%5B").replaceAll("\\]", "%5D");
            System.out.println("URL download : " + final_fileToDownload);
            // A stored value of 0 means the setting was never set, so the limit falls back to two
            // active downloads.
            int que_count = SecurePreferences.getIntegerPreference(this, SecurePreferences.SETTING_QUE_COUNT);
            if (que_count == 0) {
                que_count = 2;
            }
            final int finalQueCount = que_count;

            // Uses the root that initDM refreshed just above.
            if (new File(llsApkFilePath + _file_name).exists()) {
                // Matches "apk" anywhere in the name. Such a file is offered for installation
                // instead of being downloaded again.
                if (_file_name.contains("apk")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setCancelable(false)
                            .setMessage("Please install new version of this app.!! It will take a few moments..")

                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Constant.installApplication(DownLoadServiceKK.this, Constant.getFullPath(DownLoadServiceKK.this) + "/" + _file_name);
                                }
                            })


                            .create();
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alertDialog.show();
                } else {

                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle("File Already Exists!!")
                            .setMessage("Do you want to re-download it?")


                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    int taskToekn;
                                    // ready() prepares the task and returns its id without
                                    // starting it. That id is either stored in the queue row or
                                    // passed on to startActualDownload.
                                    taskToekn = FileDownloader.getImpl().create(final_fileToDownload)
                                            .setPath(llsApkFilePath + _file_name, false)
                                            .setCallbackProgressTimes(100)
                                            .setMinIntervalUpdateSpeed(400)
                                            .setAutoRetryTimes(2000)
                                            .setForceReDownload(true)
                                            .setListener(fileDownloadSampleListener)
                                            .ready();

                                    // The count includes queued rows as well as running ones,
                                    // since it only excludes rows marked "1".
                                    if (currentDownloadingCout() >= finalQueCount) {
                                        addToQue(final_fileToDownload, _file_name, file_icon, taskToekn);
                                    } else {
                                        startActualDownload(final_fileToDownload, _file_name, file_icon, taskToekn, false);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                // Choosing no just dismisses the dialog.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })


                            .create();
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alertDialog.show();
                }
            } else {
                int taskToekn;
                // Same flow as the re-download choice above, used when no file exists yet.
                taskToekn = FileDownloader.getImpl().create(final_fileToDownload)
                        .setPath(llsApkFilePath + _file_name, false)
                        .setCallbackProgressTimes(100)
                        .setMinIntervalUpdateSpeed(400)
                        .setAutoRetryTimes(2000)
                        .setForceReDownload(true)
                        .setListener(fileDownloadSampleListener)
                        .ready();

                if (currentDownloadingCout() >= finalQueCount) {
                    addToQue(final_fileToDownload, _file_name, file_icon, taskToekn);
                } else {
                    startActualDownload(final_fileToDownload, _file_name, file_icon, taskToekn, false);
                }
            }

        }
    }

    /**
     * Starts the transfer, records it in the table and posts a progress notification, then puts
     * the service in the foreground. When startQue is true, it updates an existing queued row
     * instead of inserting a new one.
     */
    public void startActualDownload(String _fileToDownload, String _file_name, String file_icon, int taskToekn, boolean startQue) {
        // A row with an empty URL gets it looked up by task id through Constant.
        if (_fileToDownload.equals("")) {
            _fileToDownload = Constant.getFileToDownload(String.valueOf(taskToekn), DownLoadServiceKK.this);
        }
        // The id returned by start() is stored as both FILE_DOWNLOAD_ID and
        // FILE_DOWNLOADMANAGER_ID.
        int start = FileDownloader.getImpl().create(_fileToDownload)
                .setPath(llsApkFilePath + _file_name, false)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(2000)
                .setForceReDownload(true)
                .setListener(fileDownloadSampleListener)
                .start();

        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.FILE_NAME, _file_name);
        values.put(DBHelper.FILE_ICON, "" + file_icon);
        values.put(DBHelper.FILE_SIZE, "");
        values.put(DBHelper.FILE_VERSION, "");
        values.put(DBHelper.FILE_LOCATION, "");

        values.put(DBHelper.FILE_DOWNLOAD_ID, start);
        values.put(DBHelper.FILE_DOWNLOAD_PROGRESS, "0");
        values.put(DBHelper.FILE_LAST_MODIFICATION, System.currentTimeMillis());
        values.put(DBHelper.FILE_DOWNLOAD_SPEED, "0");
        values.put(DBHelper.FILE_IS_IN_PAUSE, "0");
        values.put(DBHelper.FILE_TO_DOWNLOAD, "" + _fileToDownload);
        values.put(DBHelper.FILE_DOWNLOADMANAGER_ID, "" + start);

        if (startQue) {
            // Finds the queued row by the id start() returns, so this relies on that id matching
            // the one ready() gave addToQue for the same URL and path.
            db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.FILE_DOWNLOAD_ID + "=?", new String[]{"" + start});
        } else {
            db.insert(DBHelper.DOWNLOAD_TABLE, null, values);
        }

        notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Replaces the shared builder that every later progress update reuses.
        mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setAutoCancel(true).setSmallIcon(R.drawable.notification_icon);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        Intent intent = new Intent(getApplicationContext(), MyTabActivity.class);
        intent.putExtra(Constant.FROM_WHERE_INTENT, "click");
        // Request code 0 with FLAG_UPDATE_CURRENT means all downloads share one PendingIntent, and
        // its extras are replaced on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        // The notification id is the task id, so UpdateDB and RebuilAsync can update or cancel
        // this notification by the same number.
        notificationmanager.notify(start, mBuilder.build());

        Notification noti = new Notification();
        if (Build.VERSION.SDK_INT > 16) {
            noti.priority = Notification.PRIORITY_MIN;
        }
        // Foreground notification id 101 is fixed and separate from the per-task ids. The priority
        // is raised only when the SDK level is above 16.
        startForeground(101, noti);
    }

    /**
     * Stores the same columns as startActualDownload, but with the pause flag "2". That flag is
     * what startQueDownload looks for, and it keeps the row counted in currentDownloadingCout.
     */
    private void addToQue(String _fileToDownload, String _file_name, String file_icon, int taskToekn) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.FILE_NAME, _file_name);
        values.put(DBHelper.FILE_ICON, "" + file_icon);
        values.put(DBHelper.FILE_SIZE, "");
        values.put(DBHelper.FILE_VERSION, "");
        values.put(DBHelper.FILE_LOCATION, "");

        values.put(DBHelper.FILE_DOWNLOAD_ID, "" + taskToekn);
        values.put(DBHelper.FILE_DOWNLOAD_PROGRESS, "0");
        values.put(DBHelper.FILE_LAST_MODIFICATION, System.currentTimeMillis());
        values.put(DBHelper.FILE_DOWNLOAD_SPEED, "0");
        values.put(DBHelper.FILE_IS_IN_PAUSE, "2");
        values.put(DBHelper.FILE_TO_DOWNLOAD, "" + _fileToDownload);
        values.put(DBHelper.FILE_DOWNLOADMANAGER_ID, "" + taskToekn);

        db.insert(DBHelper.DOWNLOAD_TABLE, null, values);

    }

    /**
     * Counts rows that are neither finished (id "0") nor paused ("1"). For example, one running,
     * one queued and one paused row give 2.
     */
    private int currentDownloadingCout() {
        db = helper.getWritableDatabase();
        Cursor mCount = db.rawQuery("select count(*) from " + DBHelper.DOWNLOAD_TABLE + " where " + DBHelper.FILE_DOWNLOADMANAGER_ID + "!=0 and " + DBHelper.FILE_IS_IN_PAUSE + "!=1", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();

        return count;
    }

    /**
     * Scans the table in storage order and starts the first row marked "2", passing its
     * FILE_DOWNLOAD_ID as the token so startActualDownload updates that row.
     */
    private void startQueDownload() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(DBHelper.DOWNLOAD_TABLE, null, null, null, null, null, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex(DBHelper.FILE_IS_IN_PAUSE)).equals("2")) {
                    String filename = c.getString(c.getColumnIndex(DBHelper.FILE_NAME));
                    String fileicon = c.getString(c.getColumnIndex(DBHelper.FILE_ICON));
                    String filetodownload = c.getString(c.getColumnIndex(DBHelper.FILE_TO_DOWNLOAD));
                    int tasktoken = Integer.parseInt(c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLOAD_ID)));
                    startActualDownload(filetodownload, filename, fileicon, tasktoken, true);
                    // Stops after one row, so each completion frees exactly one slot.
                    break;
                }
            }
        }
        c.close();
        // Drops the foreground state once no active row is left.
        if (currentDownloadingCout() <= 0) {
            stopForeground(true);
        }
    }

    /**
     * Single binder handed to every client; it only exposes this instance.
     */
    private final IBinder downloadBind = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return downloadBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("onbind calles");
        // Returning false means onRebind will not be called when clients bind again.
        return false;
    }

    @Override
    public void onDestroy() {
        System.out.println("ondestroy calles");

    }

    @Override
    public void onConnected() {
        // The auto-reconnect setting defaults to true when unset. When it is off, a reconnect only
        // clears the flag and resumes nothing.
        if (SecurePreferences.getBooleanPreferenceTrueDefault(this, SecurePreferences.SETTING_AUTORECONNECT_ON)) {
            new LoadDownloadingList().execute();
        }
        isDisconnected = false;
    }

    @Override
    public void onDisConnected() {
        // Set before the task starts so that onPostExecute takes the pause branch.
        isDisconnected = true;
        new LoadDownloadingList().execute();

    }

    /**
     * Loads unfinished rows in the background, then pauses or resumes each one on the main thread,
     * depending on isDisconnected at that moment.
     */
    public class LoadDownloadingList extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            getDBdownloadingData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isDisconnected) {

                // Calls go through the service reference held by VFWApplication, not through this
                // instance.
                for (int i = 0; i < Downloading_list.size(); i++) {
                    // Each row has its own catch, so one failure does not stop the rest.
                    try {
                        VFWApplication.getInstance().downLoadServiceKK.pauseDownload((int) Downloading_list.get(i).id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                // Resumes every row the list holds, which includes rows the user paused and rows
                // still queued.
                for (int i = 0; i < Downloading_list.size(); i++) {
                    try {
                        VFWApplication.getInstance().downLoadServiceKK.resumeDownload((int) Downloading_list.get(i).id, Downloading_list.get(i).title, Downloading_list.get(i).fileToDownload, Downloading_list.get(i).mLocalUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onPostExecute(result);
        }

    }


    /**
     * Marks the row paused by its manager id, then pauses the transfer after a delay.
     */
    public void pauseDownload(final int taskToekn) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The row is marked before the count below runs, so this download is already excluded from
        // it.
        values.put(DBHelper.FILE_IS_IN_PAUSE, "1");
        db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{"" + taskToekn});


        try {
            // The Handler binds to the calling thread's Looper; on a thread without one,
            // construction throws and the catch logs it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileDownloader.getImpl().pause(taskToekn);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentDownloadingCout() <= 0) {
            stopForeground(true);
        }

    }

    /**
     * Clears the pause flag, refreshes the timestamp and starts the transfer again with the same
     * URL and path; the existing row is kept, not re-inserted.
     */
    public void resumeDownload(int taskToekn,  String _filename, String _fileToDownload, String filePath) {
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DBHelper.FILE_IS_IN_PAUSE, "0");
            // The timestamp is stored as a string here but as a long on insert.
            values.put(DBHelper.FILE_LAST_MODIFICATION, "" + System.currentTimeMillis());
            db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{"" + taskToekn});
            int end = filePath.lastIndexOf("/");
            String filepath = "";
            if (end != -1) {
                filepath = filePath.substring(0, end + 0);
            }

            // Asks for up to 1000 progress callbacks and a 1000 ms speed interval, against 100
            // callbacks and 400 ms for a first start.
            FileDownloader.getImpl().create(_fileToDownload)
                    .setPath(llsApkFilePath + _filename, false)
                    .setCallbackProgressTimes(1000)
                    .setMinIntervalUpdateSpeed(1000)
                    .setAutoRetryTimes(2000)
                    .setForceReDownload(true)
                    .setListener(fileDownloadSampleListener)
                    .start();

            Notification noti = new Notification();
            if (Build.VERSION.SDK_INT > 16) {
                noti.priority = Notification.PRIORITY_MIN;
            }
            // Enters the foreground again with the same fixed id 101 used at first start.
            startForeground(101, noti);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * For unfinished downloads: pauses the task, deletes its row by manager id and removes the
     * file at path. The toast appears only when a row was actually deleted.
     */
    public void deleteDownload(final int taskToekn, boolean deleteMedia, String path, String title) {
        try {
            FileDownloader.getImpl().pause(taskToekn);
            db = helper.getWritableDatabase();
            if (db.delete(DBHelper.DOWNLOAD_TABLE, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{String.valueOf(taskToekn)}) > 0) {
                Toast.makeText(getApplicationContext(), "Download Deleted", Toast.LENGTH_SHORT).show();
            }

            File file1 = new File(path);
            file1.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to delete", Toast.LENGTH_SHORT).show();
        }

        if (notificationmanager != null) {
            // The cancel runs 100 ms later on the calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationmanager.cancel(taskToekn);
                }
            }, 100);
        }

        // Drops the foreground state if the deleted row was the last active one.
        if (currentDownloadingCout() <= 0) {
            stopForeground(true);
        }

    }

    /**
     * Finished rows have a manager id of "0", so this variant matches them by FILE_DOWNLOAD_ID.
     * The file is removed only when deleteMedia is true.
     */
    public void deleteDownloadDownloaded(final int taskToekn, boolean deleteMedia, String path) {
        try {
            db = helper.getWritableDatabase();

            if (db.delete(DBHelper.DOWNLOAD_TABLE, DBHelper.FILE_DOWNLOAD_ID + "=?", new String[]{String.valueOf(taskToekn)}) > 0) {
                Toast.makeText(getApplicationContext(), "Download Deleted", Toast.LENGTH_SHORT).show();
            }

            if (deleteMedia) {
                File fdelete = new File(path);
                if (fdelete.exists()) {
                    if (fdelete.delete()) {
                        Log.e("-->", "file Deleted :" + path);
                        // The scan broadcast for the now-missing file lets the media store drop
                        // its entry.
                        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    } else {
                        Log.e("-->", "file not Deleted :" + path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (notificationmanager != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationmanager.cancel(taskToekn);
                }
            }, 100);
        }

    }


    /**
     * Background half of a progress callback. It copies byte counts, speed and path into the row,
     * then posts the progress notification on the main thread.
     */
    public class UpdateDB extends AsyncTask<ArrayList<String>, Void, Void> {
        int down_id;
        String sofar, total, filename;
        String filePath;

        @Override
        protected Void doInBackground(ArrayList<String>... params) {
            ArrayList<String> passed = params[0];
            db = helper.getWritableDatabase();
            Cursor c = null;
            try {
                // Finished rows (id "0") and deleted rows do not match, so down_id, sofar and
                // total keep their defaults.
                c = db.query(DBHelper.DOWNLOAD_TABLE, null, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{String.valueOf(passed.get(0))}, null, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    ContentValues values = new ContentValues();
                    values.put(DBHelper.FILE_DOWNLODED_DATA, "" + passed.get(1));
                    values.put(DBHelper.FILE_TOTAL_DATA, "" + passed.get(2));
                    values.put(DBHelper.FILE_DOWNLOAD_SPEED, "" + passed.get(3));
                    values.put(DBHelper.FILE_LOCATION, "" + passed.get(4));
                    db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{"" + passed.get(0)});
                    down_id = Integer.parseInt(passed.get(0));
                    sofar = passed.get(1);
                    total = passed.get(2);
                }

                // The file name comes from a second query on the same id and is used as the
                // notification title.
                Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, null, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{String.valueOf(passed.get(0))}, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    filename = cursor.getString(cursor.getColumnIndex(DBHelper.FILE_NAME));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When no row matched, sofar and total are null, so parsing in
            // showDownloadingNotification throws, the exception is caught, and nothing is posted.
            showDownloadingNotification(filename, down_id, sofar, total);
        }
    }

    /**
     * Handles completion. In the background it marks the row finished and records its path; on the
     * main thread it swaps the progress notice for a completion notice and asks the tab activity
     * to play the file.
     */
    public class RebuilAsync extends AsyncTask<ArrayList<String>, Void, Void> {
        String locationDownloaded = "";
        ArrayList<String> passed;

        @Override
        protected Void doInBackground(ArrayList<String>... params) {
            passed = params[0];
            // Id 0 is skipped, since "0" is the finished marker in the id column.
            if (Integer.parseInt(passed.get(0)) != 0) {
                try {
                    db = helper.getWritableDatabase();
                    Cursor c = db.query(DBHelper.DOWNLOAD_TABLE, null, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{String.valueOf(Integer.parseInt(passed.get(0)))}, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        // Only a running row ("0") is marked finished. Paused or queued rows keep
                        // their ids and stay unfinished.
                        if (c.getString(c.getColumnIndex(DBHelper.FILE_IS_IN_PAUSE)).equals("0")) {
                            ContentValues values = new ContentValues();
                            // Setting the manager id to "0" removes the row from active counts,
                            // duplicate checks and the reconnect list.
                            values.put(DBHelper.FILE_DOWNLOADMANAGER_ID, "0");
                            values.put(DBHelper.FILE_LOCATION, "" + passed.get(1));
                            locationDownloaded = "" + passed.get(1);
                            db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.FILE_DOWNLOADMANAGER_ID + "=?", new String[]{"" + passed.get(0)});
                        }
                    }
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // AsyncTasks run one at a time, so this comes after the UpdateDB of the task's last
            // progress: no late progress notice replaces the completion notice.
            int taskId = Integer.parseInt(passed.get(0));
            try {
                // Removes the progress notice; the completion notice reuses the same id.
                notificationmanager.cancel(taskId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The completion notice is shown only when the notification setting is on.
            if (SecurePreferences.getBooleanPreference(DownLoadServiceKK.this, SecurePreferences.SETTING_NOTIFICATION_ON)) {
                showCustomNotificationDownloadComplete(taskId, passed.get(1));
            }
            try {
                // The tab activity instance may be absent, and any failure is caught.
                MyTabActivity.getInstance().playDownloaded(locationDownloaded);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The row is marked finished only now, so this is where the last completion drops the
            // foreground state.
            if (currentDownloadingCout() <= 0) {
                stopForeground(true);
            }
        }
    }

    /**
     * Builds the text from the percentage 100 * sofar / total. For example, 512 of 2048 bytes
     * gives 25.0, shown as "25%".
     */
    public void showDownloadingNotification(String filename, int down_id, String
            sofar, String
                                                    total) {
        try {
            Double totalByte = Double.parseDouble(total);
            Double percent = 100 * (Double.parseDouble(sofar));
            percent = percent / totalByte;
            // The "#" pattern prints no fraction digits, so 25.6 is shown as "26".
            DecimalFormat decimalFormat = new DecimalFormat("#");
            mBuilder.setContentTitle(filename)
                    .setContentText("Download in progress " + decimalFormat.format(percent) + "%");
            try {
                // This has its own try so the text is still posted if either value fails to parse
                // as an int.
                mBuilder.setProgress(Integer.parseInt(total), Integer.parseInt(sofar), false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            notificationmanager.notify(down_id, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives bound clients direct access to this service instance.
     */
    public class DownloadBinder extends Binder {
        public DownLoadServiceKK getService() {
            return DownLoadServiceKK.this;
        }
    }

    @SuppressLint("NewApi")
    public void showCustomNotificationDownloadComplete(final int notificationID, String folder_path) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.customnotification);
        // Request code 0 with no flags, shared by every completion notice.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, Constant.playFileIntent(this, folder_path), 0);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setContent(remoteViews);
        remoteViews.setImageViewResource(R.id.imagenotiright, R.drawable.ic_launcher);
        // Shows only the last path segment; "/storage/x/clip.mp4" becomes "clip.mp4".
        String result = folder_path.substring(folder_path.lastIndexOf('/') + 1).trim();
        remoteViews.setTextViewText(R.id.title, "" + result);
        remoteViews.setTextViewText(R.id.text, "Download Complete");
        remoteViews.setOnClickPendingIntent(R.id.ivTransparent, pIntent);
        notificationmanager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses the task id, so it replaces that task's earlier notification.
        notificationmanager2.notify(notificationID, builder.build());

    }


    /**
     * Fills Downloading_list with every unfinished row. It runs on the LoadDownloadingList
     * background thread.
     */
    private void getDBdownloadingData() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(DBHelper.DOWNLOAD_TABLE, null, null, null, null, null, null);

        // A new list is created on each call, so the previous results are dropped.
        Downloading_list = new ArrayList<DownloadOnGoingFragment.Downloading>();

        if (c.getCount() > 0) {

            c.moveToFirst();

            do {
                // Rows with manager id "0" are finished and left out.
                if (!c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLOADMANAGER_ID)).equals("0")) {
                    DownloadOnGoingFragment.Downloading data = new DownloadOnGoingFragment.Downloading();

                    data.title = c.getString(c.getColumnIndex(DBHelper.FILE_NAME));
                    // Progress values and the icon are read only when both the downloaded-bytes
                    // and percent columns are non-null; otherwise they stay unset.
                    if (c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLODED_DATA)) != null && c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLOAD_PERCENT)) != null) {
                        data.currentBytes = Long.parseLong(c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLODED_DATA)));
                        data.totalBytes = Long.parseLong(c.getString(c.getColumnIndex(DBHelper.FILE_TOTAL_DATA)));
                        data.speed = c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLOAD_SPEED));
                        data.icon_url = c.getString(c.getColumnIndex(DBHelper.FILE_ICON));
                    }

                    if (c.getString(c.getColumnIndex(DBHelper.FILE_IS_IN_PAUSE)) != null) {
                        data.isPaused = c.getString(c.getColumnIndex(DBHelper.FILE_IS_IN_PAUSE));
                    }
                    // id holds the manager id used for pause and resume; id_main holds
                    // FILE_DOWNLOAD_ID.
                    data.id = Integer.parseInt(c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLOADMANAGER_ID)));
                    data.id_main = Integer.parseInt(c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLOAD_ID)));

                    data.fileToDownload = c.getString(c.getColumnIndex(DBHelper.FILE_TO_DOWNLOAD));

                    Downloading_list.add(data);
                }
            } while (c.moveToNext());


        }
        c.close();

    }


    /**
     * Returns true when any row has exactly this name and is not finished. Finished rows with the
     * same name do not count.
     */
    private boolean isDownloadingDuplicate(String current_name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(DBHelper.DOWNLOAD_TABLE, null, null, null, null, null, null);

        if (c.getCount() > 0) {

            c.moveToFirst();
            do {
                if (c.getString(c.getColumnIndex(DBHelper.FILE_NAME)).equals(current_name)) {
                    if (!c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLOADMANAGER_ID)).equals("0")) {
                        // The cursor is closed before the early return, since the shared close
                        // below is skipped.
                        c.close();
                        return true;
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return false;
    }

    /**
     * Registers this instance with the network receiver again, the same calls onStartCommand
     * makes.
     */
    public void initNetworkListner() {
        NetworkChangeReceiver.setTheListenerOnData(this);
        NetworkChangeReceiver.setTheListenerOffData(this);
    }


    /**
     * Static check by FILE_DOWNLOAD_ID. It returns true only when a row is found and its flag is
     * not "1", so running and queued rows give true; a paused row, a missing row, a null context
     * or an exception give false.
     */
    public static boolean isNotInPause(String down_id, Context context) {
        boolean isInPause = true;
        if(context!=null) {
            try {
                // Uses its own helper, and closes the database before each return.
                DBHelper helper = new DBHelper(context);
                if (helper != null) {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    Cursor c = db.query(DBHelper.DOWNLOAD_TABLE, null, DBHelper.FILE_DOWNLOAD_ID + "=?", new String[]{down_id}, null, null, null);

                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        if (c.getString(c.getColumnIndex(DBHelper.FILE_IS_IN_PAUSE)).equals("1")) {
                            isInPause = false;
                        }
                        c.close();
                        db.close();
                        return isInPause;
                    } else {
                        c.close();
                        db.close();
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

}
