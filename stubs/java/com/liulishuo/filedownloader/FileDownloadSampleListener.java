/*
 * A small stand-in for FileDownloader's FileDownloadSampleListener, written for this project. Every
 * method does nothing here; a subclass overrides the ones it wants. They are all called on the main
 * thread, in this order for one start(): pending, connected, progress (any number of times), then
 * one of completed, paused or error. warn instead of all these when the same task (same id) is
 * already running.
 */
package com.liulishuo.filedownloader;

public class FileDownloadSampleListener {

    /** The task was started; soFarBytes is what an earlier, paused transfer left. */
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    /** The server answered; isContinue tells that it resumes from soFarBytes. totalBytes is -1 when unknown. */
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    /** The whole file is at task.getPath(). */
    protected void completed(BaseDownloadTask task) {
    }

    /** FileDownloader.pause stopped the transfer; a later start() of the same url and path resumes it. */
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    protected void error(BaseDownloadTask task, Throwable e) {
    }

    /** start() was called while a task with the same id was running; nothing was started. */
    protected void warn(BaseDownloadTask task) {
    }
}
