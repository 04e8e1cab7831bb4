// A stand-in for the hit tracker of the Google Analytics library, written for this project: no
// registry serves that library. Each hit is logged (tag "Analytics") and nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit not sent: screen=" + screenName + " " + hit);
    }
}
