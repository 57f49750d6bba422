/*
 * Tests the other-apps list loaded from the server, the promotions and rating request shown when
 * Home is left, and the empty ad banner. leave finishes Home and returns the activity that started
 * as a result, or null. The first test relies on each leave seeing what the one before recorded:
 * the first promotes the first listed app, the second the next app, the third asks for a rating,
 * and once the app is rated nothing starts.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.awabeapp.AdmodAwabeAppActivity;
import com.mivavo.learningjapan.awabeapp.AppEntry;
import com.mivavo.learningjapan.awabeapp.AwabeAppActivity;
import com.mivavo.learningjapan.awabeapp.DefAwabeApp;
import com.mivavo.learningjapan.awabeapp.RatingAwabeAppActivity;

import mivavo.lib.controler.ReferenceControl;

import org.junit.Test;

public class OtherAppsTest extends AppTest {

    /** Leaves Home; the screen that starts, if any. */
    private Intent leave(HomeActivity home) {
        home.finish();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theMakersAppsAreListedPromotedOnceThenARatingIsAsked() throws Exception {
        startServer();
        HomeActivity home = startApp();
        // The list arrives in the background and is held in the static DefAwabeApp.appList, so the
        // test waits for it to fill.
        waitFor(() -> DefAwabeApp.appList != null && !DefAwabeApp.appList.isEmpty());
        assertEquals(2, DefAwabeApp.appList.size());
        assertEquals("Japanese Listening", DefAwabeApp.appList.get(0).getName());

        home.findViewById(R.id.menu_app_awabe).performClick();
        AwabeAppActivity apps = launch(nextStarted());
        ListView list = apps.findViewById(R.id.listtopic);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 opens that app's store page.
        list.performItemClick(null, 1, 0);
        assertEquals("market://details?id=com.awabe.learningkorean", nextStarted().getDataString());

        Intent promo = leave(home);
        assertEquals(AdmodAwabeAppActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("com.awabe.japaneselistening", ((AppEntry) promo.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage());
        AdmodAwabeAppActivity first = launch(promo);
        // OK on a promotion opens the app's store page and finishes the screen; cancel on the next
        // one only finishes it.
        first.findViewById(R.id.tv_ok).performClick();
        assertEquals("market://details?id=com.awabe.japaneselistening", nextStarted().getDataString());
        assertTrue(first.isFinishing());

        promo = leave(home);
        assertEquals("com.awabe.learningkorean", ((AppEntry) promo.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage());
        AdmodAwabeAppActivity second = launch(promo);
        second.findViewById(R.id.tv_cancel).performClick();
        assertTrue(second.isFinishing());

        Intent rating = leave(home);
        assertEquals(RatingAwabeAppActivity.class.getName(), rating.getComponent().getClassName());
        launch(rating).findViewById(R.id.tv_ok).performClick();
        assertEquals("market://details?id=com.mivavo.learningjapan", nextStarted().getDataString());
        // Accepting the rating is recorded by ReferenceControl, after which leaving Home starts
        // nothing.
        assertTrue(ReferenceControl.isRatedApp(app));
        assertNull(leave(home));
    }

    @Test
    public void offlineLeavingShowsNothing() {
        HomeActivity home = startApp();
        // Without a connection, leaving Home starts no promotion or rating.
        goOffline();
        assertNull(leave(home));
    }

    @Test
    public void screensAskingForAdsShowNone() {
        PharseActivity phrases = openTopic(0);
        // The banner stays visible but holds no child and has zero height; finishing the screen
        // starts nothing, and pro stays inactive.
        View banner = phrases.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, ((ViewGroup) banner).getChildCount());
        assertEquals(0, banner.getHeight());
        phrases.finish();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(false, ReferenceControl.isProActive(app));
    }
}
