/*
 * Tests phrase speaking practice. A card shows the Japanese phrase, a mic tap gets speech results,
 * and the card's five stars and the bookmark store record how close the speech was.
 * practiceFirstPhrase opens the first topic and its first phrase. card drains the main looper
 * before it reads the fragment tagged "fragment", so stars and shown always read the current card.
 * speak notes the current recogniser before tapping, so it can wait for listening to begin, and
 * then delivers the heard strings as recognition results. RECORD_AUDIO must be granted before
 * speak is used, because without it a tap only requests the permission.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.database.BookMarkDB;

import mivavo.lib.controler.ReferenceControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class SpeakingTest extends AppTest {

    private PracticePhraseActivity practiceFirstPhrase() {
        PharseActivity phrases = openTopic(0);
        ListView list = phrases.findViewById(R.id.listtopic);
        // The click targets the ln_item_phrase view inside the row, and the practice activity it
        // starts is launched from the next started intent.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ln_item_phrase).performClick();
        return launch(nextStarted());
    }

    private static View card(Activity practice) {
        shadowOf(Looper.getMainLooper()).idle();
        return practice.getFragmentManager().findFragmentByTag("fragment").getView();
    }

    private static int stars(Activity practice) {
        int on = 0;
        // Counts the star views whose drawable was created from ic_star_on; for example, three on
        // and two off gives 3.
        for (int id : new int[]{R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5}) {
            ImageView star = card(practice).findViewById(id);
            // getCreatedFromResId identifies the drawable by its resource id, so the count does
            // not depend on drawn pixels.
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_on)
                on++;
        }
        return on;
    }

    /** Taps the mic, as listening starts once the speaker has risen. */
    private static void tapMic(Activity practice) {
        practice.findViewById(R.id.fr_speaker).performClick();
        // Advances the main looper clock by 500 ms so the delayed start of listening runs before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the mic and answers with what the speech service heard. */
    private void speak(Activity practice, String... heard) {
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        tapMic(practice);
        // Either condition shows that listening has begun, and comparing against the earlier
        // recogniser keeps the results from going to a stale one.
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before
                || ((PracticePhraseActivity) practice).speaker.isVoicing());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private static String shown(Activity practice) {
        return ((TextView) card(practice).findViewById(R.id.tvenglish)).getText().toString();
    }

    @Test
    public void speakingAPhraseScoresItAndTheHandsMoveOn() {
        PracticePhraseActivity practice = practiceFirstPhrase();
        assertEquals("こんにちは", shown(practice));
        practice.findViewById(R.id.fr_speaker).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(practice).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Two candidates are given and the result is five stars, so a matching candidate counts
        // even when it is not the first one.
        speak(practice, "さようなら", "こんにちは");
        assertEquals(5, stars(practice));
        // The score is also stored: the first bookmark entry now has a star value of 5.
        assertEquals(5, new BookMarkDB(app).getAllBookMarkEntry().get(0).getStar());

        // The right hand moves on to the second phrase, and two left taps from there end on すみません.
        practice.findViewById(R.id.img_hand_right).performClick();
        assertEquals("おはようございます", shown(practice));
        practice.findViewById(R.id.img_hand_left).performClick();
        practice.findViewById(R.id.img_hand_left).performClick();
        assertEquals("すみません", shown(practice));
    }

    @Test
    public void withNoPhraseToPractiseTheMicDoesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // as from a topic whose phrases have not arrived yet
        PracticePhraseActivity practice = Robolectric.buildActivity(PracticePhraseActivity.class,
                new Intent(app, PracticePhraseActivity.class)).setup().get();
        // Built from a bare intent, the activity has no phrases, so the mic tap must not start
        // voicing.
        tapMic(practice);
        // The real sleep gives any background work time to run before the looper is drained and
        // voicing is checked.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(practice.speaker.isVoicing());
    }

    @Test
    public void starsFollowHowCloseTheSpeechIs() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PracticePhraseActivity practice = practiceFirstPhrase();
        speak(practice, "こんにちわ"); // one letter of five wrong: 0.8
        assertEquals(4, stars(practice));
        speak(practice, "こんばんは"); // 0.6
        assertEquals(3, stars(practice));
        speak(practice, "こんや"); // 0.4
        assertEquals(2, stars(practice));
        // A phrase with nothing in common with the target still leaves one star, not zero.
        speak(practice, "さようなら");
        assertEquals(1, stars(practice));

        // the system recogniser, used once the in-app one has failed, scores the same way
        ReferenceControl.setSpeakerError(app, true);
        practice.findViewById(R.id.fr_speaker).performClick();
        Intent asked = shadowOf(practice).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("こんにちは")));
        shadowOf(practice).receiveResult(asked, Activity.RESULT_OK, answer);
        assertEquals(5, stars(practice));
    }

    @Test
    public void offlineOrFailingSpeechIsReported() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PracticePhraseActivity practice = practiceFirstPhrase();
        tapMic(practice);
        waitFor(() -> practice.speaker.isVoicing());
        // Five ERROR_NO_MATCH errors in a row end in a toast that names error code 7.
        for (int i = 0; i < 5; i++)
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("ERROR 7. TRY AGAIN", ShadowToast.getTextOfLatestToast());

        // Offline, the mic tap gives the no-internet toast instead of listening.
        goOffline();
        practice.findViewById(R.id.fr_speaker).performClick();
        assertEquals(app.getString(R.string.no_internet_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchSuggestionIsPractisedAndKeptAsFavourite() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = startApp();
        ListView suggestions = home.findViewById(R.id.listphrase);
        waitFor(() -> suggestions.getAdapter() != null);
        // Clicking position 2 of the suggestion list opens the search detail for ありがとう and stores
        // a remind entry.
        suggestions.performItemClick(null, 2, 0);
        SearchDetailActivity detail = launch(nextStarted());
        assertEquals("ありがとう", shown(detail));
        assertNotNull(new BookMarkDB(app).getAllRemindEntry().get(0));
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        tapMic(detail);
        // speak casts to PracticePhraseActivity for its voicing check, so these steps are repeated
        // here with only the recogniser wait.
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("ありがとう")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals(5, stars(detail));
        // On this screen the score is saved on the remind entry rather than a bookmark entry.
        assertEquals(5, new BookMarkDB(app).getAllRemindEntry().get(0).getStar());
    }
}
