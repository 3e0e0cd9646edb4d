package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, with the member names the app calls. There is no ad
 * network here, so a request carries nothing.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
