// A stand-in for the ad listener of the Google Mobile Ads library, written for this project:
// no registry serves that library. The stand-in ads only ever call onAdFailedToLoad(3), "no fill",
// on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** How every stand-in ad answers a load: onAdFailedToLoad(3), no fill, later on the main thread. */
    static void answerNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(3 /* no fill */);
            }
        });
    }
}
