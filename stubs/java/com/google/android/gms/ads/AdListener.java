// A stand-in for the ad listener of the Google Mobile Ads library, written for this project:
// no registry serves that library. The stand-in ads only ever call onAdFailedToLoad(3), "no fill",
// on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
