/*
 * Base activity that screens extend for shared setup and exit-time ads. Creation routes the volume
 * keys to media audio, applies the saved language and starts the ads SDK. Each start fills the
 * process-wide DefAwabeApp.appList of promoted apps in the background while that list is empty. A
 * subclass opts into ads through initAds, which may load an interstitial asynchronously. Finishing
 * while online then calls displayInterstitial, which shows that ad if it has loaded, or otherwise
 * sometimes opens a promoted-app or rating screen.
 */
package com.mivavo.learningjapan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.awabeapp.AdmodAwabeAppActivity;
import com.mivavo.learningjapan.awabeapp.AppEntry;
import com.mivavo.learningjapan.awabeapp.AwabeAppController;
import com.mivavo.learningjapan.awabeapp.DefAwabeApp;
import com.mivavo.learningjapan.awabeapp.RatingAwabeAppActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.Def;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseActivity extends Activity {

    /**
     * Both stay false unless initAds runs for a non-pro user; isShowAdsApp gates the promotion
     * fallback in displayInterstitial.
     */
    protected boolean isShowInterstitial = false;
    protected boolean isShowAdsApp = false;

    /**
     * Null until a load succeeds, and null again after a failed load.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onStart() {
        getAppList();
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //update language
        UtilLanguage.updateLanguage(this);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });
    }

    /**
     * Sends Back through finish, so leaving by Back can also show an ad.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        if (!UtilFunction.isOnline(BaseActivity.this)) {
            super.finish();
            return;
        }

        displayInterstitial();
        super.finish();
    }

    /**
     * Runs on every start but returns at once when the shared list has entries, so requests go out
     * only until a non-empty reply arrives. The Handler is built on the main thread here, so the
     * callback that replaces the list runs there.
     */
    private void getAppList() {
        if (DefAwabeApp.appList != null && DefAwabeApp.appList.size() > 0)
            return;

        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(0);
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess mess = (WebserviceMess) msg.obj;
                DefAwabeApp.appList = (ArrayList<AppEntry>) mess.getData();
                return false;
            }
        };
        Handler handler = new Handler(callback);
        new AwabeAppController(this, handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pro users return before any flag is set, so no banner, interstitial or promotion follows. An
     * interstitial is requested only when asked for and a 0–9 draw reaches the library's
     * Def.NUM_RANDOM_ADS. It arrives later through the callback, so a finish that comes early may
     * find none.
     */
    protected void initAds(boolean isShowBannerAds, boolean isShowInterstitial, boolean isShowAdApp) {
        if (ReferenceControl.isProActive(this)) return;

        this.isShowInterstitial = isShowInterstitial;
        this.isShowAdsApp = isShowAdApp;

        if (isShowBannerAds)
            AdsUtil.addAdMod(BaseActivity.this);

        if (isShowInterstitial && Util.random(0, 9) >= Def.NUM_RANDOM_ADS) {
            Bundle extras = new Bundle();
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            InterstitialAd.load(this, getString(R.string.admob_id_interstitial), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Does nothing offline. A loaded interstitial wins. Otherwise, with isShowAdsApp set, only a
     * draw of 8 or 9 from random(0, 9) opens a screen: the rating screen once the ads-app counter
     * passes Def.NUM_ADS_APP_TO_RATING and the app is unrated, else a qualifying promoted app,
     * else the rating screen while still unrated.
     */
    public void displayInterstitial() {
        if (!UtilFunction.isOnline(BaseActivity.this))
            return;

        // Show the ad if it's ready
        if (mInterstitialAd != null) {
            mInterstitialAd.show(BaseActivity.this);
        } else if (isShowAdsApp && Util.random(0, 9) > 7) {
            AppEntry appEntry = getAppEntryAdmod(this);
            if (ReferenceControl.getNumAdsApp(this) > Def.NUM_ADS_APP_TO_RATING && !ReferenceControl.isRatedApp(this)) {
                Intent myIntent = new Intent(this, RatingAwabeAppActivity.class);
                startActivity(myIntent);
            } else if (appEntry != null) {
                Intent myIntent = new Intent(this, AdmodAwabeAppActivity.class);
                myIntent.putExtra("EXTRA_APP_ENTRY", appEntry);
                startActivity(myIntent);
            } else if (!ReferenceControl.isRatedApp(this)) {
                Intent myIntent = new Intent(this, RatingAwabeAppActivity.class);
                startActivity(myIntent);
            }
        }
    }

    /**
     * Returns the first listed app that isn't installed and whose counter, stored under its
     * package name, is below 1. Returns null for an absent or empty list, or when no app
     * qualifies.
     */
    private AppEntry getAppEntryAdmod(Context context) {
        if (DefAwabeApp.appList == null || DefAwabeApp.appList.size() == 0)
            return null;

        for (AppEntry app : DefAwabeApp.appList) {
            if (!UtilFunction.isAppInstall(context, app.getStrpackage())) {
                int countAds = ReferenceControl.getIntValue(context, app.getStrpackage());
                if (countAds < 1)
                    return app;
            }
        }

        return null;
    }
}
