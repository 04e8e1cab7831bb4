// A stand-in for the ad request of the Google Mobile Ads library, written for this project:
// no registry serves that library. A request carries nothing; every load answers "no fill".
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
