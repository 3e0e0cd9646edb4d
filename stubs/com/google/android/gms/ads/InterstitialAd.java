package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial, with the member names the app calls. No ad
 * network is here, so a load never completes and no ad is ever ready.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    /** Tells whether an ad is loaded and ready to show. */
    public boolean b() {
        // Always false here, unlike the real one once an ad loads.
        return false;
    }

    /** Shows the loaded ad. */
    public void i() {
    }
}
