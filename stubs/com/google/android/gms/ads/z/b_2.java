package com.google.android.gms.ads.z;

/** Stand-in for the ad library's item type that the callback d takes. */
public class b_2 {
}
