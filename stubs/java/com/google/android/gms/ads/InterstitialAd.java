/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): no ad ever loads or shows. */
package com.google.android.gms.ads;

import android.content.Context;

/** The older full-screen ad: it never loads, so isLoaded stays false. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
