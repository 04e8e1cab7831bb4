package com.syratia.in.providers.downloads;

/**
 * Settings of the app's own download manager, shared in the process.
 * MAX_COUNT: how many downloads DownloadService carries out at once (MyTabActivity and the
 * settings screen set it from "Max_Count").
 * DEFAULT_DL_FILENAME: when not empty, the file name given to a request whose destination names
 * only a folder; read by DownloadManager.enqueue. When empty, the URL's last path segment names
 * the file (then the title).
 */
public class Constants {
    public static int MAX_COUNT = 6;
    public static String DEFAULT_DL_FILENAME = "";
}
