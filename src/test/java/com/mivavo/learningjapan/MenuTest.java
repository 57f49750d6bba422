/*
 * Tests the side menu and the screens its entries start. menu clicks an entry in HomeActivity and
 * returns the intent it started, which the other tests launch to check conversations, lessons,
 * settings, and the share, rating and mail intents. settle advances the main looper half a second
 * so slide animations finish before visibility or panel state is read.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.receiver.AlarmReceiver;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

public class MenuTest extends AppTest {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a menu entry; the screen it starts (after the menu has slid away). */
    private Intent menu(HomeActivity home, int entry) {
        home.findViewById(entry).performClick();
        return nextStarted();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSideMenuOpensAndClosesWithItsIcon() {
        HomeActivity home = startApp();
        View menu = home.findViewById(R.id.menu);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The navigation icon's progress reads 1 while the menu is open and 0 once it is closed.
        MaterialMenuDrawable icon = (MaterialMenuDrawable) toolbar.getNavigationIcon();
        assertEquals(View.GONE, menu.getVisibility());

        home.findViewById(R.id.ic_menu).performClick();
        settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(1f, icon.getProgress(), 0.01);
        // Clicking the menu header closes the menu panel again.
        home.findViewById(R.id.ln_menu_header).performClick();
        settle();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0f, icon.getProgress(), 0.01);

        // The toolbar's navigation button is the ImageButton without a content description;
        // clicking it opens the panel behind home.helper, which is separate from the menu view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getContentDescription() == null && toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        settle();
        assertTrue(home.helper.isOpen());
        // Back closes that panel instead of leaving the activity, and the menu stays gone.
        home.onBackPressed();
        settle();
        assertFalse(home.helper.isOpen());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void conversationsListTheirTopicsAndOfferTheListeningApp() {
        HomeActivity home = startApp();
        ConversationActivity conversations = launch(menu(home, R.id.menu_conversation));
        ListView topics = conversations.findViewById(R.id.listtopic);
        waitFor(() -> topics.getAdapter() != null);
        assertEquals(2, topics.getAdapter().getCount());
        assertEquals("空港で", ((GeneralEntry) topics.getAdapter().getItem(0)).getTitle());
        // Clicking conversation row 0 opens ConversationDetailActivity titled with the same topic;
        // its install button links to the listening app's store page.
        topics.getAdapter().getView(0, null, topics).performClick();
        Intent open = nextStarted();
        ConversationDetailActivity detail = launch(open);
        assertEquals("空港で", text(detail, R.id.tv_title));
        assertEquals(app.getString(R.string.btn_install), text(detail, R.id.tv_install));
        detail.findViewById(R.id.tv_install).performClick();
        assertEquals("market://details?id=com.awabe.japaneselistening", nextStarted().getDataString());

        // Installing the package in the shadow PackageManager and relaunching the same intent
        // makes the button read btn_open, so the label is chosen when the screen is created.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.awabe.japaneselistening";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals(app.getString(R.string.btn_open), text(launch(open), R.id.tv_install));
    }

    @Test
    public void introductoryAndGrammarLessonsOpenTheirPages() {
        HomeActivity home = startApp();
        IntroductoryActivity intro = launch(menu(home, R.id.menu_introductory));
        ListView lessons = intro.findViewById(R.id.listtopic);
        assertEquals(2, lessons.getAdapter().getCount());
        // Lesson 1 opens LessonDetailActivity titled Katakana and loads its HTML page from the
        // asset folder into the WebView; grammar lesson 0 loads its page the same way.
        lessons.getAdapter().getView(1, null, lessons).performClick();
        LessonDetailActivity page = launch(nextStarted());
        assertEquals("Katakana", text(page, R.id.tv_title));
        assertEquals("file:///android_asset/datahtml/intro_katakana.html",
                shadowOf((WebView) page.findViewById(R.id.webview_grammar_detail)).getLastLoadedUrl());

        GrammarActivity grammar = launch(menu(home, R.id.menu_grammar));
        // The grammar screen is idled before its list adapter is used, while the introductory list
        // is read without that.
        shadowOf(Looper.getMainLooper()).idle();
        ListView grammarLessons = grammar.findViewById(R.id.listview_lesson);
        grammarLessons.getAdapter().getView(0, null, grammarLessons).performClick();
        page = launch(nextStarted());
        assertEquals("file:///android_asset/datahtml/grammar_particles.html",
                shadowOf((WebView) page.findViewById(R.id.webview_grammar_detail)).getLastLoadedUrl());
    }

    @Test
    public void settingsChangeTheLanguageAndTheReminderInterval() {
        HomeActivity home = startApp();
        SettingActivity settings = launch(menu(home, R.id.menu_setting));
        ((Spinner) settings.findViewById(R.id.sp_language)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.sp_interval)).setSelection(0);
        // Language position 1 is expected to save "vi" and interval position 0 a fifteen-minute
        // repeat; saving also starts Home again, whose topics then carry Vietnamese translations.
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("vi", UtilLanguage.getLanguageCode(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the alarm whose PendingIntent targets AlarmReceiver has its interval checked;
        // alarms for other receivers are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName()))
                assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        }
        HomeActivity again = launch(nextStarted());
        ListView topics = again.findViewById(R.id.listcategory);
        waitFor(() -> topics.getAdapter() != null);
        assertEquals("Chào hỏi", ((GeneralEntry) topics.getAdapter().getItem(0)).getTranslate());
    }

    @Test
    public void shareRateAndMailStartTheirIntents() {
        HomeActivity home = startApp();
        // Share and mail each wrap their real intent, ACTION_SEND or a mailto address, inside
        // EXTRA_INTENT, while rating opens the app's own store page directly.
        Intent share = menu(home, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://details?id=com.mivavo.learningjapan", menu(home, R.id.menu_rating).getDataString());
        Intent mail = menu(home, R.id.menu_mail);
        assertEquals("mailto:" + app.getString(R.string.email_deverloper),
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
