/*
 * Robolectric tests of the favourites tab and of reminders built from favourites, driven through
 * HomeActivity and PharseActivity as a user would. favoritesTab switches to the tab and waits for
 * its loaded state, and favouriteFirstTopic hearts the whole first topic through the header dialog
 * until BookMarkDB reports five reminders. The first test checks the list, the practice buttons
 * and play-all. The second fires every scheduled alarm and follows the favourite notification back
 * into Home, relying on main-looper idling for clicks, fragment changes and delayed playback.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.common.DefMessage;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.receiver.AlarmLearnDailyReceiver;
import com.mivavo.learningjapan.receiver.AlarmReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

public class FavoritesTest extends AppTest {

    /**
     * Returns the favourites fragment's root view once it has loaded in either state: with no
     * favourites the empty panel shows instead of an adapter, so waiting on the adapter alone
     * would not be met on a fresh install.
     */
    private View favoritesTab(HomeActivity home) {
        home.findViewById(R.id.tab_favorite).performClick();
        // The tab click's fragment change runs on the main looper, so it is idled before the
        // fragment tagged "fragment" is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = home.getSupportFragmentManager().findFragmentByTag("fragment").getView();
        waitFor(() -> ((ListView) tab.findViewById(R.id.list_fav)).getAdapter() != null
                || tab.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE);
        return tab;
    }

    /** Hearts every phrase of the first topic through its header. */
    private void favouriteFirstTopic(HomeActivity home) {
        ListView topics = home.findViewById(R.id.listcategory);
        // Row 0 is inflated from the adapter outside the list, so its item_topic child is clicked
        // directly; that starts the phrase screen, which is then launched.
        topics.getAdapter().getView(0, null, topics).findViewById(R.id.item_topic).performClick();
        PharseActivity phrases = launch(nextStarted());
        waitFor(() -> ((ListView) phrases.findViewById(R.id.listtopic)).getAdapter() != null);
        // The header heart opens a confirmation dialog whose OK adds every phrase of the topic as
        // a reminder; five is the phrase count of topic 0.
        phrases.findViewById(R.id.img_favorite).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.tv_ok).performClick();
        waitFor(() -> new BookMarkDB(app).getAllRemindEntry().size() == 5);
    }

    @Test
    public void theFavouritesTabListsTheHeartedPhrasesAndPractisesThem() throws Exception {
        HomeActivity home = startApp();
        View tab = favoritesTab(home);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ln_empty).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ln_practice).getVisibility());
        // notifications are not allowed yet: the banner opens their settings
        tab.findViewById(R.id.ln_enable_notify).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The home tab is reselected so its topic list is loaded again for favouriteFirstTopic.
        home.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((ListView) home.findViewById(R.id.listcategory)).getAdapter() != null);
        favouriteFirstTopic(home);
        // One reminder is stored again with four stars; the tab still counts five afterwards, so
        // re-adding an existing entry updates it rather than adding a sixth, and that entry is
        // expected last, at position 4.
        GeneralEntry scored = new BookMarkDB(app).getAllRemindEntry().get(0);
        scored.setStar(4);
        new BookMarkDB(app).addBookmarkEntry(scored);

        tab = favoritesTab(home);
        ListView list = tab.findViewById(R.id.list_fav);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(scored.getTitle(), ((GeneralEntry) list.getAdapter().getItem(4)).getTitle());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ln_practice).getVisibility());

        tab.findViewById(R.id.cb_recorder).performClick();
        assertEquals(RecorderActivity.class.getName(), nextStarted().getComponent().getClassName());
        tab.findViewById(R.id.cb_speaking).performClick();
        Intent speaking = nextStarted();
        assertEquals(PracticePhraseActivity.class.getName(), speaking.getComponent().getClassName());
        assertEquals(5, ((List<?>) speaking.getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA)).size());
        tab.findViewById(R.id.cb_listening).performClick();
        assertEquals(ListeningTestActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Play-all plays row 0's clip at once and row 1's after two seconds of looper time; clip
        // assets are named mp3/<name>.m4a.
        tab.findViewById(R.id.ic_play_all_sound).performClick();
        GeneralEntry first = (GeneralEntry) list.getAdapter().getItem(0);
        GeneralEntry second = (GeneralEntry) list.getAdapter().getItem(1);
        assertEquals(asset("mp3/" + first.getMp3() + ".m4a"), played.get(played.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(asset("mp3/" + second.getMp3() + ".m4a"), played.get(played.size() - 1));
    }

    @Test
    public void remindersNotifyAndOpenTheRemindedFavourite() throws Exception {
        HomeActivity home = startApp();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Starting the app has already scheduled two alarms before any favourite exists.
        assertEquals(2, alarms.getScheduledAlarms().size());
        waitFor(() -> ((ListView) home.findViewById(R.id.listcategory)).getAdapter() != null);
        favouriteFirstTopic(home);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Firing every alarm delivers its broadcast; idling then lets the receivers post their
        // notifications.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification daily = shadowOf(notifications).getNotification(AlarmLearnDailyReceiver.NOTIFICATION_DAILY);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(daily.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification favourite = shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_FAVORITE);
        Intent open = shadowOf(favourite.contentIntent).getSavedIntent();
        // The default of -1 makes the lookup below throw if the extra is missing, so the
        // notification must carry a valid position into getAllRemindEntry.
        int position = open.getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, -1);
        GeneralEntry reminded = new BookMarkDB(app).getAllRemindEntry().get(position);
        assertEquals(reminded.getTitle(), favourite.extras.getString(Notification.EXTRA_TITLE));

        // Opening that intent selects the favourites tab, shown by its label turning text_on, and
        // half a second later plays the reminded phrase's clip.
        HomeActivity reopened = launch(open);
        assertEquals(reopened.getColor(R.color.text_on),
                ((TextView) reopened.findViewById(R.id.tv_tab_favorite)).getCurrentTextColor());
        View tab = reopened.getSupportFragmentManager().findFragmentByTag("fragment").getView();
        waitFor(() -> ((ListView) tab.findViewById(R.id.list_fav)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(asset("mp3/" + reminded.getMp3() + ".m4a"), played.get(played.size() - 1));
    }
}
