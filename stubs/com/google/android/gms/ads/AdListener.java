package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: InterstitialAd calls it when a requested ad has loaded.
 */
public class AdListener {

    public void onAdLoaded() {
    }
}
