/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): no ad ever loads or shows. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
