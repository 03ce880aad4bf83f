package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: it sets up nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
