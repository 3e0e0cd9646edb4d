package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads entry point. No ad network is here, so initialization never
 * completes.
 */
public final class MobileAds {
    private MobileAds() {
    }

    /**
     * The listener is never called here, while the real SDK calls it when done.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
