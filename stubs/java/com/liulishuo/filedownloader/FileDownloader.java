/*
 * A small stand-in for the FileDownloader library (com.liulishuo.filedownloader), written for this
 * project, because no registry serves a version with init(Context, OkHttpClientCustomMaker). It
 * holds only what the app calls. Each started task runs its HTTP transfer on a worker thread of its
 * own with the OkHttpClient that the maker built; the listener calls are posted to the main looper.
 */
package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

public class FileDownloader {
    private static final FileDownloader impl = new FileDownloader();

    OkHttpClient client;
    /** The tasks whose transfer is running, by id. */
    private final Map<Integer, BaseDownloadTask> running = new HashMap<>();
    /** The ids whose last transfer was paused: their next start() resumes. */
    private final Set<Integer> paused = new HashSet<>();

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
        impl.client = maker.customMake();
    }

    public static FileDownloader getImpl() {
        return impl;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    /** Stops the running transfer of the task with this id; its listener gets paused(). Else nothing. */
    public void pause(int id) {
        BaseDownloadTask task;
        synchronized (running) {
            task = running.get(id);
        }
        if (task != null) {
            task.requestPause();
        }
    }

    void start(final BaseDownloadTask task) {
        synchronized (running) {
            if (running.containsKey(task.getId())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        task.listener.warn(task);
                    }
                });
                return;
            }
            running.put(task.getId(), task);
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                task.transfer(client);
            }
        }, "FileDownloader-" + task.getId());
        worker.setDaemon(true);
        worker.start();
    }

    /** Called by the worker before it posts the last callback, so that callback may start the same file again. */
    void finished(BaseDownloadTask task, boolean wasPaused) {
        synchronized (running) {
            running.remove(task.getId());
            if (wasPaused) {
                paused.add(task.getId());
            } else {
                paused.remove(task.getId());
            }
        }
    }

    boolean wasPaused(int id) {
        synchronized (running) {
            return paused.contains(id);
        }
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
