/*
 * A small stand-in for FileDownloader's FileDownloadHelper, written for this project: it holds only
 * the interface through which the app hands FileDownloader.init the OkHttpClient for transfers.
 */
package com.liulishuo.filedownloader.util;

import okhttp3.OkHttpClient;

public class FileDownloadHelper {

    /** Builds the OkHttpClient that every transfer uses; FileDownloader.init calls it once. */
    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }
}
