/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): no ad ever loads or shows. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
