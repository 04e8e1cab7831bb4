package com.syratia.in.providers.downloads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's own download manager, over DownloadProvider. enqueue adds a pending row, which
 * DownloadService (started by the app) carries out. The cursors of query, Downloadquery and
 * CheckApkquery have the columns _id, title, status, reason, local_uri, total_size, bytes_so_far,
 * last_modified_timestamp and transfer_rate (bytes a second); status is 1 pending, 2 running,
 * 8 successful or 16 failed, and reason the HTTP status of a failed answer or 1000 for an error
 * while fetching or writing.
 */
public class DownloadManager {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
    public static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";

    static final int STATUS_PENDING = 1;
    static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    static final int STATUS_FAILED = 16;
    static final int ERROR_UNKNOWN = 1000;

    private static final String[] PROJECTION = new String[]{
            COLUMN_ID, COLUMN_TITLE, COLUMN_STATUS, COLUMN_REASON, COLUMN_LOCAL_URI,
            COLUMN_TOTAL_SIZE_BYTES, COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_LAST_MODIFIED_TIMESTAMP,
            DownloadProvider.COLUMN_TRANSFER_RATE};

    private final ContentResolver mResolver;
    private final String mPackageName;
    private boolean mAccessAllDownloads = false;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /** true: the queries see the rows of every package, not only this manager's package. */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        mAccessAllDownloads = accessAllDownloads;
    }

    public void enqueue(Request request) {
        mResolver.insert(DownloadProvider.MY_DOWNLOADS_URI, request.toContentValues(mPackageName));
    }

    /** Every download the query selects. */
    public Cursor query(Query query) {
        return query(query, null, null);
    }

    /** The finished (successful) downloads the query selects. */
    public Cursor Downloadquery(Query query) {
        return query(query, COLUMN_STATUS + "=?", String.valueOf(STATUS_SUCCESSFUL));
    }

    /** The downloads of this title the query selects, newest first unless the query orders them. */
    public Cursor CheckApkquery(Query query, String title) {
        return query(query, COLUMN_TITLE + "=?", title);
    }

    private Cursor query(Query query, String selection, String arg) {
        ArrayList<String> parts = new ArrayList<String>();
        ArrayList<String> args = new ArrayList<String>();
        if (selection != null) {
            parts.add(selection);
            args.add(arg);
        }
        if (query.mOnlyIncludeVisibleInDownloadsUi) {
            parts.add(DownloadProvider.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + "=?");
            args.add("1");
        }
        Uri uri = DownloadProvider.ALL_DOWNLOADS_URI;
        if (!mAccessAllDownloads) {
            uri = DownloadProvider.MY_DOWNLOADS_URI;
            parts.add(DownloadProvider.COLUMN_NOTIFICATION_PACKAGE + "=?");
            args.add(mPackageName);
        }
        String where = null;
        for (String part : parts) {
            where = where == null ? part : where + " AND " + part;
        }
        return mResolver.query(uri, PROJECTION, where, args.toArray(new String[args.size()]),
                query.mOrderColumn + (query.mOrderDirection == Query.ORDER_ASCENDING ? " ASC" : " DESC"));
    }

    /** Which downloads a query returns, and in what order (by default newest first). */
    public static class Query {
        public static final int ORDER_ASCENDING = 1;
        private static final int ORDER_DESCENDING = 2;

        private boolean mOnlyIncludeVisibleInDownloadsUi = false;
        private String mOrderColumn = COLUMN_LAST_MODIFIED_TIMESTAMP;
        private int mOrderDirection = ORDER_DESCENDING;

        public Query() {
        }

        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            mOnlyIncludeVisibleInDownloadsUi = value;
            return this;
        }

        /** column: COLUMN_LAST_MODIFIED_TIMESTAMP or COLUMN_TOTAL_SIZE_BYTES. */
        public Query orderBy(String column, int direction) {
            if (!COLUMN_LAST_MODIFIED_TIMESTAMP.equals(column) && !COLUMN_TOTAL_SIZE_BYTES.equals(column)) {
                throw new IllegalArgumentException("Cannot order by " + column);
            }
            mOrderColumn = column;
            mOrderDirection = direction;
            return this;
        }
    }

    /**
     * One download to enqueue. The destination is a file under external storage: with
     * setDestinationInExternalPublicDir(dir, subPath) it is subPath under the public folder dir;
     * a subPath that is empty or ends in "/" names only a folder, and then the file is named by
     * Constants.DEFAULT_DL_FILENAME when that is not empty, else by the URL's last path segment,
     * else by the title (else "download"). Without a destination the public Download folder is used. An existing
     * file of that name is overwritten.
     */
    public static class Request {
        private final Uri mUri;
        private String mTitle;
        private String mMimeType;
        private boolean mVisibleInDownloadsUi = true;
        private boolean mShowRunningNotification = true;
        private String mDirType = Environment.DIRECTORY_DOWNLOADS;
        private String mSubPath = "";

        public Request(Uri uri) {
            mUri = uri;
        }

        public void setVisibleInDownloadsUi(boolean isVisible) {
            mVisibleInDownloadsUi = isVisible;
        }

        /** Kept with the row; DownloadService posts no notification of its own. */
        public void setShowRunningNotification(boolean show) {
            mShowRunningNotification = show;
        }

        public void setMimeType(String mimeType) {
            mMimeType = mimeType;
        }

        public void setDestinationInExternalPublicDir(String dirType, String subPath) {
            mDirType = dirType;
            mSubPath = subPath == null ? "" : subPath;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        ContentValues toContentValues(String packageName) {
            // The public folder dir is dir under the external storage folder, as Android builds it
            // (the caller passes dir with a leading "/").
            File file = new File(new File(Environment.getExternalStorageDirectory(), mDirType), mSubPath);
            if (mSubPath.trim().length() == 0 || mSubPath.endsWith("/")) {
                String name = Constants.DEFAULT_DL_FILENAME;
                if (name == null || name.length() == 0) {
                    name = mUri.getLastPathSegment();
                }
                if (name == null || name.length() == 0) {
                    name = mTitle;
                }
                if (name == null || name.length() == 0) {
                    name = "download";
                }
                file = new File(file, name);
            }
            ContentValues values = new ContentValues();
            values.put(DownloadProvider.COLUMN_URI, mUri.toString());
            values.put(COLUMN_TITLE, mTitle == null ? "" : mTitle);
            values.put(DownloadProvider.COLUMN_MEDIA_TYPE, mMimeType);
            values.put(DownloadProvider.COLUMN_HINT, Uri.fromFile(file).toString());
            values.put(DownloadProvider.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, mVisibleInDownloadsUi ? 1 : 0);
            values.put(DownloadProvider.COLUMN_SHOW_RUNNING_NOTIFICATION, mShowRunningNotification ? 1 : 0);
            values.put(DownloadProvider.COLUMN_NOTIFICATION_PACKAGE, packageName);
            return values;
        }
    }
}
