/*
 * Carries out downloads recorded in the provider, using one scheduler thread and one worker thread
 * per download. The scheduler scans for pending rows and claims each with a conditional update
 * from pending to running, so a row goes to one worker only. The claimed id goes into mRunning,
 * and the worker removes it when it ends. mLock guards mRunning, mScheduler, mIdleSince and
 * mLastStartId. The scheduler returns when it is no longer the registered thread, when it is
 * interrupted, or when it has been idle long enough, in which case it also stops the service.
 */
package com.syratia.in.providers.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * Carries out the pending rows of DownloadProvider. Each start (onStartCommand) makes sure one
 * scheduler thread runs: it looks for pending rows every POLL_MS, runs up to Constants.MAX_COUNT
 * of them at once, each on its own thread over HTTP into the file the row names (its "hint"),
 * writing total_size, bytes_so_far, transfer_rate and last_modified_timestamp as it goes, then
 * status 8 with local_uri (a file:// Uri), or status 16 with reason (the HTTP status, or 1000).
 * When nothing has been pending or running for IDLE_MS the service stops itself, so a row
 * enqueued just after the start (MyTabActivity starts the service, then enqueues) is still taken.
 * onDestroy ends the scheduler; downloads already running finish their row.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * Sleep between scans, so a newly enqueued row waits at most about this long before being
     * claimed.
     */
    private static final long POLL_MS = 200;
    /**
     * With 200 ms polling, about ten empty scans after the last start or busy scan stop the
     * service.
     */
    private static final long IDLE_MS = 2000;
    /**
     * The shortest gap between progress writes to the provider.
     */
    private static final long PROGRESS_MS = 500;

    private final Object mLock = new Object();
    /**
     * Ids whose worker thread is live; its size is compared with Constants.MAX_COUNT.
     */
    private final HashSet<Long> mRunning = new HashSet<Long>();
    /**
     * The current scheduler, or null when none runs. The scheduler compares itself with this field
     * to learn it has been replaced or ended.
     */
    private Thread mScheduler;
    /**
     * Start of the current idle stretch; each start and each busy scan resets it.
     */
    private long mIdleSince;
    /**
     * Passed to stopSelf(int), which stops the service only if this is the most recent start id.
     */
    private int mLastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the field under the lock also ends the loop at its next check when the
        // interrupt arrives outside sleep.
        synchronized (mLock) {
            if (mScheduler != null) {
                mScheduler.interrupt();
                mScheduler = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (mLock) {
            mLastStartId = startId;
            // A fresh IDLE_MS window means a row enqueued right after this start is still found.
            mIdleSince = System.currentTimeMillis();
            // Only one scheduler ever runs; later starts just refresh the idle time and the start
            // id.
            if (mScheduler == null) {
                mScheduler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        schedule();
                    }
                }, TAG);
                mScheduler.start();
            }
        }
        // Not restarted after the process dies; rows it left running go back to pending when the
        // provider next opens the database.
        return START_NOT_STICKY;
    }

    private void schedule() {
        while (true) {
            boolean pending = false;
            try {
                // A scan that throws counts as finding nothing, so repeated failures let the idle
                // timer run out.
                pending = startPending();
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot read the pending downloads", e);
            }
            synchronized (mLock) {
                // The field is null after onDestroy or after this thread stopped itself, so the
                // thread leaves without touching state.
                if (mScheduler != Thread.currentThread()) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Example: last start at t=0 with no rows; the scans at 200 ms through 1800 ms
                // pass, and the first check at or after 2000 ms stops the service.
                if (pending || !mRunning.isEmpty()) {
                    mIdleSince = now;
                } else if (now - mIdleSince >= IDLE_MS) {
                    // The field is cleared in the same lock as stopSelf, so a start that comes
                    // later spawns a new scheduler.
                    mScheduler = null;
                    stopSelf(mLastStartId);
                    return;
                }
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                // An interrupt from onDestroy during sleep ends the loop.
                return;
            }
        }
    }

    /** Starts pending rows while fewer than Constants.MAX_COUNT run; true if any is left waiting. */
    private boolean startPending() {
        ContentResolver resolver = getContentResolver();
        // ALL_DOWNLOADS_URI without a package filter picks up pending rows of every package,
        // oldest _id first.
        Cursor cursor = resolver.query(DownloadProvider.ALL_DOWNLOADS_URI,
                new String[]{DownloadManager.COLUMN_ID, DownloadProvider.COLUMN_URI, DownloadProvider.COLUMN_HINT},
                DownloadManager.COLUMN_STATUS + "=?", new String[]{String.valueOf(DownloadManager.STATUS_PENDING)},
                DownloadManager.COLUMN_ID + " ASC");
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                synchronized (mLock) {
                    // The capacity check runs before each row. Example: MAX_COUNT 6 with 6 running
                    // returns true at the first pending row, which keeps the scheduler busy.
                    if (mRunning.size() >= Constants.MAX_COUNT) {
                        return true;
                    }
                }
                final long id = cursor.getLong(0);
                final String url = cursor.getString(1);
                final String hint = cursor.getString(2);
                ContentValues claim = new ContentValues();
                claim.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
                claim.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
                // The claim only succeeds while the row is still pending. A count other than 1
                // means the row was deleted or changed since the query, so it is skipped.
                int claimed = resolver.update(DownloadProvider.ALL_DOWNLOADS_URI, claim,
                        DownloadManager.COLUMN_ID + "=? AND " + DownloadManager.COLUMN_STATUS + "=?",
                        new String[]{String.valueOf(id), String.valueOf(DownloadManager.STATUS_PENDING)});
                if (claimed != 1) {
                    continue;
                }
                synchronized (mLock) {
                    // The id is added before the thread starts so the next capacity check already
                    // counts it.
                    mRunning.add(id);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            download(id, url, hint);
                        } finally {
                            synchronized (mLock) {
                                mRunning.remove(id);
                            }
                        }
                    }
                }, TAG + "-" + id).start();
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    private void download(long id, String url, String hint) {
        File file = new File(Uri.parse(hint).getPath());
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean written = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // getResponseCode sends the request. Any code other than 200 fails the row with that
            // code as its reason.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(id, code);
                return;
            }
            // getContentLength gives -1 when the length is unknown or exceeds the int range,
            // matching the column's default.
            long total = connection.getContentLength();
            ContentValues values = new ContentValues();
            values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
            update(id, values);

            File dir = file.getParentFile();
            // If the folder cannot be made, FileOutputStream throws and the row fails with 1000.
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            // written is set only after the file is opened. Later failures delete the partial
            // file; earlier ones leave an existing file alone.
            written = true;
            byte[] buffer = new byte[8192];
            long bytes = 0;
            long start = System.currentTimeMillis();
            long lastTime = start;
            long lastBytes = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                bytes += n;
                long now = System.currentTimeMillis();
                if (now - lastTime >= PROGRESS_MS) {
                    values = new ContentValues();
                    values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
                    // Example: 400000 bytes in the 500 ms since the last write gives 800000 bytes
                    // a second.
                    values.put(DownloadProvider.COLUMN_TRANSFER_RATE, (bytes - lastBytes) * 1000 / (now - lastTime));
                    update(id, values);
                    lastTime = now;
                    lastBytes = bytes;
                }
            }
            // The explicit close makes a close error fail the download before success is recorded.
            // Nulling out keeps the finally from closing it again.
            out.close();
            out = null;
            // Math.max keeps the divisor at least 1, so 1000 bytes in under 1 ms records 1000000
            // bytes a second.
            long elapsed = Math.max(1, System.currentTimeMillis() - start);
            values = new ContentValues();
            // total_size is set to the count actually read, which replaces a -1 from a missing
            // length.
            values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, bytes);
            values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
            values.put(DownloadProvider.COLUMN_TRANSFER_RATE, bytes * 1000 / elapsed);
            values.put(DownloadManager.COLUMN_LOCAL_URI, Uri.fromFile(file).toString());
            values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
            update(id, values);
        } catch (Exception e) {
            Log.e(TAG, "download " + id + " failed", e);
            if (written) {
                closeQuietly(out);
                out = null;
                file.delete();
            }
            try {
                // A provider error here is only logged, so it does not escape the worker thread;
                // the row then stays running.
                fail(id, DownloadManager.ERROR_UNKNOWN);
            } catch (RuntimeException e2) {
                Log.e(TAG, "cannot record the failure of download " + id, e2);
            }
        } finally {
            // out is already null after success and after the catch, so only the leftovers are
            // closed.
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * bytes_so_far keeps its last progress value; the rate is set to 0.
     */
    private void fail(long id, int reason) {
        ContentValues values = new ContentValues();
        values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
        values.put(DownloadManager.COLUMN_REASON, reason);
        values.put(DownloadProvider.COLUMN_TRANSFER_RATE, 0);
        update(id, values);
    }

    private void update(long id, ContentValues values) {
        // Every write stamps last_modified_timestamp, so the default newest-first order follows
        // recent activity.
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        getContentResolver().update(DownloadProvider.ALL_DOWNLOADS_URI, values,
                DownloadManager.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * An IOException on close is ignored because the stream is no longer used.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
