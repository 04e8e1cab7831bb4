/*
 * Application subclass that stores a static reference to itself in onCreate and sets up the
 * file-download library with a custom OkHttp client. It lazily builds one analytics tracker and
 * holds state for a connection to DownLoadServiceKK. The downloadConnection callbacks set
 * downLoadServiceKK and downloadBound, which other code reads through getInstance().
 */
package com.syratia.in.main;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.syratia.in.R;
import com.syratia.in.downloadmanager.DownLoadServiceKK;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class VFWApplication extends Application
{
    public Intent downloadIntent;
    public boolean downloadBound = false;

    /**
     * Assigned in onCreate, so getInstance() returns null before the application has been created.
     */
    private static VFWApplication ourInstance;
    public static VFWApplication getInstance()
    {
        return ourInstance;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        ourInstance = this;
        FileDownloader.init(getApplicationContext(), new FileDownloadHelper.OkHttpClientCustomMaker()
        {
            @Override
            public OkHttpClient customMake()
            {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // 1000 * 120 ms is 120000 ms, a two-minute connect timeout.
                builder.connectTimeout(1000 * 120, TimeUnit.MILLISECONDS);
                // NO_PROXY makes every download connection go direct, ignoring any system proxy
                // setting.
                builder.proxy(Proxy.NO_PROXY);
                return builder.build();
            }
        });
    }
    Tracker tracker=null;
    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    public synchronized Tracker getTracker()
    {
        if(tracker==null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            tracker = googleAnalytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
    public ServiceConnection downloadConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast assumes the binder comes from DownLoadServiceKK; any other binder type
            // throws ClassCastException.
            DownLoadServiceKK.DownloadBinder binder = (DownLoadServiceKK.DownloadBinder) service;
            downLoadServiceKK = binder.getService();
            downloadBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // downLoadServiceKK keeps its last value after disconnection; only downloadBound is
            // reset to false.
            downLoadServiceKK.stopForeground(false);
            downloadBound = false;

        }
    };
    public String filePath = "";

    public DownLoadServiceKK downLoadServiceKK;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes from secondary
        // dex files can load during startup.
        MultiDex.install(this);
    }

}
