/*
 * Base activity that gives its subclasses shared helpers for ads and the app list. getAppList
 * fills the static DefAwabeApp.appList through a background AwabeAppController whose reply arrives
 * on a Handler, and getAppEntryAdmod later reads that list. initAds sets the interstitial field
 * that showInterstitial displays, so initAds must run with showfull true first or nothing is
 * shown.
 */
package com.mivavo.learningjapan.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.awabeapp.AppEntry;
import com.mivavo.learningjapan.awabeapp.AwabeAppController;
import com.mivavo.learningjapan.awabeapp.DefAwabeApp;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseActionBarActivity extends AppCompatActivity {

    protected InterstitialAd interstitial;

    @Override
    public void onBackPressed() {
        // Back press ends this activity with finish instead of calling the superclass handler.
        finish();
    }

    protected void getAppList() {
        // A list that is already filled is reused and no request is made; a null or empty list
        // starts another fetch.
        if (DefAwabeApp.appList != null && DefAwabeApp.appList.size() > 0)
            return;
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(0);
        // The Handler is built on the calling thread, so the callback runs on that thread's looper
        // and replaces the static list with the data cast from the reply message.
        AwabeAppController controller = new AwabeAppController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message ms) {
                DefAwabeApp.appList = (ArrayList<AppEntry>) ((WebserviceMess) ms.obj).getData();
                return false;
            }
        }), mess);
        // The thread pool executor lets this task run beside other AsyncTasks instead of queueing
        // on the serial default executor.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void initAds(boolean showbanner, boolean showfull) {
        // When the pro state is active, neither the banner nor the interstitial is set up.
        if (ReferenceControl.isProActive(this))
            return;
        if (showbanner) {
            AdsUtil.addAdMod(this, (ViewGroup) findViewById(R.id.lnAdmob));
        }
        if (showfull) {
            // load the full-screen ad in roughly nine out of ten cases
            if (Util.random(0, 9) >= 1) {
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(getString(R.string.admod_id_full));

                Bundle extras = new Bundle();

                AdRequest adRequest = new AdRequest.Builder()
                        .tagForChildDirectedTreatment(false)
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addTestDevice("CE9C474B07D232021C33F50F582DF686")
                        .build();
                // Loading is asynchronous, so showInterstitial checks isLoaded first and an early
                // call simply does nothing.
                interstitial.loadAd(adRequest);
            }

        }
    }

    public void showInterstitial() {
        try {
            // The field stays null when initAds was never called with showfull, returned early for
            // pro, or skipped the load at random. Any exception from show is swallowed.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        } catch (Exception ex) {
        }
    }

    // first listed app that is not installed and has no stored open count yet
    protected AppEntry getAppEntryAdmod(Context context){
        AppEntry result= null;
        if(DefAwabeApp.appList!=null&&DefAwabeApp.appList.size()!=0){
            for(AppEntry e:DefAwabeApp.appList){
                if(!UtilFunction.isAppInstall(context, e.getStrpackage())){
                    // Only a stored value below 1 qualifies, and the first match in list order is
                    // returned. Null comes back when the list is null, empty or has no match.
                    int r=ReferenceControl.getIntValue(context, e.getStrpackage());
                    if(r< 1){
                        result=e;
                        break;
                    }
                }
            }
        }
        return result;
    }

}
