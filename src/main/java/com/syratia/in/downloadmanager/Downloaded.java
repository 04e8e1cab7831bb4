package com.syratia.in.downloadmanager;

/**
 * One row of the Downloaded group of DownloadOnGoingFragment: a finished download of DBHelper's
 * table. mLocalUri and mData both hold the downloaded file's path.
 */
public class Downloaded {
    public String title = "";
    public long totalBytes = 0;
    public String mLocalUri = "";
    public String mData = "";
    public String icon_url = "";
    public long id = 0;
    public long id_main = 0;
}
