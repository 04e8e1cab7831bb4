// A stand-in for the full-screen (interstitial) ad of the Google Mobile Ads library, written for
// this project: no registry serves that library. Every load answers that no ad was filled: the
// listener's onAdFailedToLoad(3) runs later on the main thread. So nothing ever loads, and show()
// has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.answerNoFill(adListener);
    }

    /** Shows the ad once it has loaded; none ever loads, so this shows nothing. */
    public void show() {
    }
}
