// A stand-in for the native express ad view of the Google Mobile Ads library, written for this
// project: no registry serves that library. The view is always GONE and shows nothing; every load
// answers that no ad was filled: the listener's onAdFailedToLoad(3) runs later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /** No ad is ever shown, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    /** No ad is ever asked for, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.answerNoFill(adListener);
    }
}
