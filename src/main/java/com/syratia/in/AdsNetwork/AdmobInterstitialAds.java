package com.syratia.in.AdsNetwork;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialAds {

    /**
     * When show is true, loads a full-screen ad and shows it as soon as it has loaded; when false,
     * does nothing. With the ads stand-in no ad is ever filled, so nothing is shown.
     */
    public static void showInterstitialAds(Activity activity, boolean show) {
        if (!show) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
