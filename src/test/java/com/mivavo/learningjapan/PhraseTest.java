/*
 * Tests PharseActivity, the phrase list of one topic: its rows, audio, hearts, play-all, adding
 * the whole topic as reminders, behaviour before its list loads, an empty topic, missing audio,
 * and the star average saved on leaving. row builds a row straight from the list adapter with no
 * view to reuse, so every check reads the adapter's data as it stands after the click before it.
 * image reads the resource a view's drawable was created from, and open builds a topic entry by
 * hand so PharseActivity starts without Home.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhraseTest extends AppTest {

    private static View row(PharseActivity phrases, int position) {
        ListView list = phrases.findViewById(R.id.listtopic);
        return list.getAdapter().getView(position, null, list);
    }

    private static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTopicListsPlaysAndFavouritesItsPhrases() throws Exception {
        PharseActivity phrases = openTopic(0);
        ListAdapter adapter = ((ListView) phrases.findViewById(R.id.listtopic)).getAdapter();
        assertEquals(5, adapter.getCount());
        View first = row(phrases, 0);
        // tvkorean and tvyinpin hold the Japanese text and its reading.
        assertEquals("こんにちは", ((TextView) first.findViewById(R.id.tvkorean)).getText().toString());
        assertEquals("konnichiwa", ((TextView) first.findViewById(R.id.tvyinpin)).getText().toString());
        assertEquals("Hello", ((TextView) first.findViewById(R.id.tvtranslate)).getText().toString());

        // Speaking row 1 plays ohayou and colours that row's reading light green.
        row(phrases, 1).findViewById(R.id.ic_speak).performClick();
        assertEquals(asset("mp3/ohayou.m4a"), played.get(played.size() - 1));
        assertEquals(phrases.getColor(R.color.background_light_green_a700_color),
                ((TextView) row(phrases, 1).findViewById(R.id.tvyinpin)).getCurrentTextColor());

        // The heart at position 2 marks phrase id 3 as a reminder and turns its icon on.
        row(phrases, 2).findViewById(R.id.img_fav).performClick();
        assertTrue(new BookMarkDB(app).isRemind(3));
        assertEquals(R.drawable.ic_favorate_on, image(row(phrases, 2), R.id.img_fav));

        // Play-all swaps the icon to pause and here starts with row 1's clip rather than row 0's,
        // reaching arigatou two seconds later.
        phrases.findViewById(R.id.ic_play_all_sound).performClick();
        assertEquals(R.drawable.ic_pause, image(phrases.getWindow().getDecorView(), R.id.img_play_all_sound));
        assertEquals(asset("mp3/ohayou.m4a"), played.get(played.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(asset("mp3/arigatou.m4a"), played.get(played.size() - 1));

        // The header heart adds the whole topic after the dialog's OK, reported by a toast and
        // five reminders.
        phrases.findViewById(R.id.img_favorite).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> app.getString(R.string.add_remind_sucessful).equals(ShadowToast.getTextOfLatestToast())
                && new BookMarkDB(app).getAllRemindEntry().size() == 5);

        Intent reopen = phrases.getIntent();
        phrases.finish();
        // Rebuilding the activity from the same intent shows row 4's heart on, so hearts are read
        // back from the database rather than kept in the old screen.
        PharseActivity again = Robolectric.buildActivity(PharseActivity.class, reopen).setup().get();
        ListView list = again.findViewById(R.id.listtopic);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(R.drawable.ic_favorate_on, image(row(again, 4), R.id.img_fav));
    }

    /** A topic of this type opened straight, its list being fetched. */
    private PharseActivity open(int type) {
        GeneralEntry topic = new GeneralEntry();
        // Only id, title and type are set, and other fields keep their defaults.
        topic.setId(1);
        topic.setTitle("挨拶");
        topic.setType(type);
        return Robolectric.buildActivity(PharseActivity.class,
                new Intent(app, PharseActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", topic)).setup().get();
    }

    @Test
    public void untilItsListArrivesATopicPlaysAndAddsNothing() throws Exception {
        // Pausing the AsyncTask executor keeps the list loads from running, so both screens press
        // play-all with no data; the icon staying on play shows nothing started.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        PharseActivity phrases = open(0);
        phrases.findViewById(R.id.ic_play_all_sound).performClick();
        assertEquals(R.drawable.ic_play, image(phrases.getWindow().getDecorView(), R.id.img_play_all_sound));
        PharseActivity words = open(1);
        words.findViewById(R.id.ic_play_all_sound).performClick();
        assertEquals(R.drawable.ic_play, image(words.getWindow().getDecorView(), R.id.img_play_all_sound));

        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // A thread that dies with an uncaught throwable would go unseen by the test, so a default
        // handler collects it, the sleep gives such a thread time, and the previous handler is
        // restored whatever the outcome.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            phrases.findViewById(R.id.img_favorite).performClick();
            ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            Thread.sleep(500);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aWordTopicWithNoWordsOpensEmpty() {
        PharseActivity words = open(1);
        ListView list = words.findViewById(R.id.listtopic);
        waitFor(() -> list.getAdapter() != null);
        // With type 1 and id 1 the list arrives empty, and no other screen is started in its
        // place.
        assertEquals(0, list.getAdapter().getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theHeartTogglesAFavouriteButKeepsItsRow() {
        PharseActivity phrases = openTopic(0);
        row(phrases, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(1, new BookMarkDB(app).getAllRemindEntry().size());
        // The second tap shows delete_remind and clears the reminder, but the bookmark for id 1
        // stays with its remind flag false.
        row(phrases, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(app.getString(R.string.delete_remind), ShadowToast.getTextOfLatestToast());
        assertTrue(new BookMarkDB(app).getAllRemindEntry().isEmpty());
        GeneralEntry kept = new BookMarkDB(app).getAllBookMarkEntry().get(0);
        assertEquals(1, kept.getId());
        assertFalse(kept.isRemind());
    }

    @Test
    public void aPhraseWithoutAudioPlaysNothing() {
        PharseActivity phrases = openTopic(0);
        ((GeneralEntry) ((ListView) phrases.findViewById(R.id.listtopic)).getAdapter().getItem(0)).setMp3("missing");
        // Row 0 now names a clip with no asset, so speaking it plays nothing rather than failing.
        row(phrases, 0).findViewById(R.id.ic_speak).performClick();
        assertTrue(played.isEmpty());
    }

    @Test
    public void leavingATopicSavesItsStarAverage() {
        PharseActivity phrases = openTopic(0);
        GeneralEntry scored = new GeneralEntry();
        scored.setId(1);
        scored.setStar(5);
        new BookMarkDB(app).addBookmarkEntry(scored);
        // The same entry object is saved twice with a new id and star count, giving phrases 1 and
        // 2 five and three stars while the other three have none.
        scored.setId(2);
        scored.setStar(3);
        new BookMarkDB(app).addBookmarkEntry(scored);
        ActivityController<PharseActivity> again = Robolectric.buildActivity(PharseActivity.class, phrases.getIntent()).setup();
        ListView list = again.get().findViewById(R.id.listtopic);
        waitFor(() -> list.getAdapter() != null);
        // Pausing, as leaving would, writes the topic's star average; 8 stars over 5 phrases is
        // 1.6, and the stored value is 1, its whole part.
        again.pause().resume();
        // (5 + 3 + 0 + 0 + 0) / 5
        assertEquals(1, new BookMarkDB(app).getAllCategoryBookMark().get(0).getStar());
    }
}
