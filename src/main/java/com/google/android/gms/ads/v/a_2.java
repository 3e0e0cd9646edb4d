/*
 * Holds seven int constants, s1 through s7, whose values rise by one from each to the next.
 */
package com.google.android.gms.ads.v;

// Resource ids.
public final class a_2 {
    public static final int s1 = 2131361803;
    public static final int s2 = 2131361804;
    public static final int s3 = 2131361805;
    public static final int s4 = 2131361806;
    public static final int s5 = 2131361807;
    public static final int s6 = 2131361808;
    public static final int s7 = 2131361809;
}
