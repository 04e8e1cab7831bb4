// A stand-in for the banner view of the Google Mobile Ads library, written for this project:
// no registry serves that library. It is declared in layouts, is always GONE and shows nothing;
// a load is never filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Nobody listens on a banner, so the "no fill" answer is only logged. */
    public void loadAd(AdRequest request) {
        Log.d("AdView", "no ad filled");
    }

    public void resume() {
    }

    public void destroy() {
    }
}
