/*
 * A small stand-in for FileDownloader's BaseDownloadTask, written for this project. A task fetches
 * one url into one file over HTTP. Its id follows from the url and the path alone, so ready() and a
 * later start() for the same file (or a start() that resumes it) give the same id.
 *
 * The bytes are written straight to path. A start() of a task that was paused earlier in this process
 * (same id) asks the server for the rest (Range) and appends when the server answers 206; on a 200,
 * and on every other start(), it fetches the file from its first byte.
 */
package com.liulishuo.filedownloader;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseDownloadTask {
    private final String url;
    private String path;
    FileDownloadSampleListener listener;
    private int callbackProgressTimes = 100;
    private int minIntervalUpdateSpeed = 400;
    private int autoRetryTimes;
    private boolean forceReDownload;
    private volatile int speed;
    private volatile boolean pauseRequested;
    private volatile Call call;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    /** The app always passes pathAsDirectory false: path is the file to write. */
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        this.path = path;
        return this;
    }

    /** How many progress calls a transfer of known size makes, at most. */
    public BaseDownloadTask setCallbackProgressTimes(int callbackProgressTimes) {
        this.callbackProgressTimes = callbackProgressTimes;
        return this;
    }

    /** The speed that getSpeed reports is measured over spans of at least this many milliseconds. */
    public BaseDownloadTask setMinIntervalUpdateSpeed(int minIntervalUpdateSpeed) {
        this.minIntervalUpdateSpeed = minIntervalUpdateSpeed;
        return this;
    }

    /** How many times a transfer that fails with an I/O error is tried again before error(). */
    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        this.autoRetryTimes = autoRetryTimes;
        return this;
    }

    /** Without it, a start() for a file that exists completes at once without fetching. */
    public BaseDownloadTask setForceReDownload(boolean forceReDownload) {
        this.forceReDownload = forceReDownload;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadSampleListener listener) {
        this.listener = listener;
        return this;
    }

    /** Gives the task's id and starts nothing. */
    public int ready() {
        return getId();
    }

    /** Starts the transfer on a worker thread and gives the task's id. */
    public int start() {
        FileDownloader.getImpl().start(this);
        return getId();
    }

    /** A positive number made from the url and the path. */
    public int getId() {
        int id = (url + "\n" + path).hashCode() & 0x7fffffff;
        return id == 0 ? 1 : id;
    }

    /** The last measured speed in KB/s. */
    public int getSpeed() {
        return speed;
    }

    public String getPath() {
        return path;
    }

    void requestPause() {
        pauseRequested = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    /** Runs on the task's worker thread. */
    void transfer(OkHttpClient client) {
        final File file = new File(path);
        final BaseDownloadTask task = this;
        boolean resume = FileDownloader.getImpl().wasPaused(getId()) && file.exists();
        final long pendingBytes = resume ? file.length() : 0;
        FileDownloader.post(new Runnable() {
            @Override
            public void run() {
                listener.pending(task, (int) pendingBytes, 0);
            }
        });
        if (!forceReDownload && !resume && file.exists()) {
            finish(false, new Runnable() {
                @Override
                public void run() {
                    listener.completed(task);
                }
            });
            return;
        }
        int retries = 0;
        while (true) {
            long soFar = resume && file.exists() ? file.length() : 0;
            long total = -1;
            try {
                if (pauseRequested) {
                    throw new IOException("paused");
                }
                Request.Builder request = new Request.Builder().url(url);
                if (soFar > 0) {
                    request.header("Range", "bytes=" + soFar + "-");
                }
                call = client.newCall(request.build());
                Response response = call.execute();
                try {
                    if (response.code() != 200 && response.code() != 206) {
                        final Throwable e = new IOException("HTTP " + response.code() + " for " + url);
                        finish(false, new Runnable() {
                            @Override
                            public void run() {
                                listener.error(task, e);
                            }
                        });
                        return;
                    }
                    final boolean isContinue = response.code() == 206;
                    if (!isContinue) {
                        soFar = 0;
                    }
                    ResponseBody body = response.body();
                    long length = body.contentLength();
                    total = length < 0 ? -1 : soFar + length;
                    final String etag = response.header("ETag");
                    final long connectedBytes = soFar;
                    final long connectedTotal = total;
                    FileDownloader.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.connected(task, etag, isContinue, (int) connectedBytes, (int) connectedTotal);
                        }
                    });

                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long step = total > 0 ? Math.max(1, total / Math.max(1, callbackProgressTimes)) : 64 * 1024;
                    long nextCallback = soFar + step;
                    long lastReported = soFar;
                    long speedStart = SystemClock.uptimeMillis();
                    long speedBytes = soFar;
                    byte[] buffer = new byte[8192];
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file, isContinue);
                    resume = true;
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            soFar += n;
                            long now = SystemClock.uptimeMillis();
                            if (now - speedStart >= minIntervalUpdateSpeed) {
                                speed = (int) ((soFar - speedBytes) * 1000 / 1024 / Math.max(1, now - speedStart));
                                speedStart = now;
                                speedBytes = soFar;
                            }
                            if (soFar >= nextCallback) {
                                postProgress(soFar, total);
                                lastReported = soFar;
                                nextCallback = soFar + step;
                            }
                            if (pauseRequested) {
                                throw new IOException("paused");
                            }
                        }
                    } finally {
                        out.close();
                    }
                    if (lastReported != soFar) {
                        postProgress(soFar, total);
                    }
                } finally {
                    response.close();
                }
                speed = 0;
                finish(false, new Runnable() {
                    @Override
                    public void run() {
                        listener.completed(task);
                    }
                });
                return;
            } catch (final Throwable e) {
                if (pauseRequested) {
                    final long pausedBytes = file.exists() ? file.length() : 0;
                    final long pausedTotal = total;
                    speed = 0;
                    finish(true, new Runnable() {
                        @Override
                        public void run() {
                            listener.paused(task, (int) pausedBytes, (int) pausedTotal);
                        }
                    });
                    return;
                }
                if (e instanceof IOException && retries < autoRetryTimes) {
                    retries++;
                    continue;
                }
                speed = 0;
                finish(false, new Runnable() {
                    @Override
                    public void run() {
                        listener.error(task, e);
                    }
                });
                return;
            }
        }
    }

    private void postProgress(final long soFar, final long total) {
        final BaseDownloadTask task = this;
        FileDownloader.post(new Runnable() {
            @Override
            public void run() {
                listener.progress(task, (int) soFar, (int) total);
            }
        });
    }

    /** Leaves the running set (noting whether it was paused), then posts the task's last callback. */
    private void finish(boolean paused, Runnable lastCallback) {
        FileDownloader.getImpl().finished(this, paused);
        FileDownloader.post(lastCallback);
    }
}
