package com.syratia.in.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Declared in the manifest for android.net.conn.CONNECTIVITY_CHANGE. On each change it looks at the
 * active network and tells the listener the download service registered: onConnected when there is
 * a connected network, else onDisConnected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    static onNetoworkConnected onData;
    static onNetoworkDisConnected offData;

    public interface onNetoworkConnected {
        void onConnected();
    }

    public interface onNetoworkDisConnected {
        void onDisConnected();
    }

    public static void setTheListenerOnData(onNetoworkConnected listener) {
        onData = listener;
    }

    public static void setTheListenerOffData(onNetoworkDisConnected listener) {
        offData = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        if (active != null && active.isConnected()) {
            if (onData != null) {
                onData.onConnected();
            }
        } else if (offData != null) {
            offData.onDisConnected();
        }
    }
}
