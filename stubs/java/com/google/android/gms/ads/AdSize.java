// A stand-in for the ad size of the Google Mobile Ads library, written for this project:
// no registry serves that library. No ad is ever shown, so the size is not kept.
package com.google.android.gms.ads;

public class AdSize {

    /** width and height in dp. */
    public AdSize(int width, int height) {
    }
}
