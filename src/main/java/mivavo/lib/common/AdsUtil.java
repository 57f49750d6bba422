/*
 * Makes a banner ad view visible and starts loading an ad into it, looking the view up in an
 * activity or in a given view. Both overloads return without touching the ad view when an argument
 * is null, pro is active, or the device is offline. Each request carries an empty extras bundle
 * for the AdMob adapter.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivavo.library.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mivavo.lib.controler.ReferenceControl;

public class AdsUtil {
	public static void addAdMod(Activity act){
		if(act==null)
			return;
		if (ReferenceControl.isProActive(act)) {
			return;
		}
		if(!UtilFunction.isOnline(act))
			return;


		AdView mAdView = act.findViewById(R.id.adView);
		// Visibility changes only after every check passes, so pro or offline users keep the
		// layout's own visibility.
		mAdView.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, bundle)	
				.build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}
	/**
	 * Here the ad view is found under the given view rather than the activity's content.
	 */
	public static void addAdMod(Activity act, View view){
		if(act==null||view==null)
			return;
		if (ReferenceControl.isProActive(act)) {
			return;
		}
		if(!UtilFunction.isOnline(act))
			return;


		AdView mAdView = view.findViewById(R.id.adView);
		mAdView.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, bundle)	
				.build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}
}
