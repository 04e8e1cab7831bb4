/*
 * A small stand-in for FileDownloader's FileDownloadUtils, written for this project: it keeps the
 * default save root that the download service sets and reads back.
 */
package com.liulishuo.filedownloader.util;

public class FileDownloadUtils {
    private static String defaultSaveRootPath;

    public static void setDefaultSaveRootPath(String path) {
        defaultSaveRootPath = path;
    }

    /** The path last given to setDefaultSaveRootPath, or null before the first call. */
    public static String getDefaultSaveRootPath() {
        return defaultSaveRootPath;
    }
}
