/*
 * Tests the listening quiz and the recorder, both reached from the phrase screen of the first
 * topic. Each screen's content lives in a fragment tagged "fragment"; screen idles the main looper
 * and returns that fragment's view, so a different view means the quiz has moved to its next
 * question. The quiz tests advance fake time to check the opening clip, the sounds for right and
 * wrong answers, the pause before the next question and the ten-second timeout. The recorder test
 * covers the audio permission, recording into cache, playback and paging between phrases.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import mivavo.lib.common.UtilStorage;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class ListeningRecorderTest extends AppTest {

    /**
     * These activities hold their fragment in the framework FragmentManager, unlike Home, whose
     * fragment sits in the support one.
     */
    private static View screen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag("fragment").getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private ListeningTestActivity openQuiz() {
        PharseActivity phrases = openTopic(0);
        phrases.findViewById(R.id.cb_listening).performClick();
        return launch(nextStarted());
    }

    /** Taps the answer that reads so. */
    private static void tap(View question, String answer) {
        // Clicks every button whose text equals answer; when none matches, nothing is clicked.
        for (int id : new int[]{R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3})
            if (text(question, id).equals(answer))
                question.findViewById(id).performClick();
    }

    @Test
    public void theListeningQuizWaitsForTheRightAnswerThenMovesOn() throws Exception {
        ListeningTestActivity quiz = openQuiz();
        View question = screen(quiz);
        // phraseCurrentEntry is the question being asked, and its title is the text of the right
        // answer.
        String right = quiz.phraseCurrentEntry.getTitle();
        // The question's clip starts after a delay, within 600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(asset("mp3/" + quiz.phraseCurrentEntry.getMp3() + ".m4a"), played.get(played.size() - 1));

        int[] answers = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3};
        int rightId = 0;
        // Only one button may carry the right title; the loop records it and asserts the other two
        // differ from it.
        for (int id : answers) {
            if (text(question, id).equals(right))
                rightId = id;
            else
                assertNotEquals(right, text(question, id));
        }
        // Any button but the right one will do as the wrong answer; answer2 is used when answer1
        // is right.
        int wrongId = rightId == R.id.tv_answer1 ? R.id.tv_answer2 : R.id.tv_answer1;
        question.findViewById(wrongId).performClick();
        assertEquals(asset("incorrect.mp3"), played.get(played.size() - 1));
        // A wrong answer keeps the reading hidden, while the right one reveals it and gives that
        // button the correct-answer background.
        assertEquals("", text(question, R.id.tvyinpin));

        question.findViewById(rightId).performClick();
        assertEquals(asset("correct.mp3"), played.get(played.size() - 1));
        assertEquals(quiz.phraseCurrentEntry.getPinyin(), text(question, R.id.tvyinpin));
        assertEquals(R.drawable.background_answer_correct,
                shadowOf(question.findViewById(rightId).getBackground()).getCreatedFromResId());
        // Two seconds after a right answer the quiz has replaced its fragment, so screen returns a
        // new view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNotEquals(question, screen(quiz));

        // no answer in ten seconds reveals the answer too
        View next = screen(quiz);
        // 10.2 s covers the ten-second countdown with a small margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10200));
        assertEquals(quiz.phraseCurrentEntry.getPinyin(), text(next, R.id.tvyinpin));
    }

    @Test
    public void aRightAnswerInTheLastSecondDoesNotAlsoTimeOut() throws Exception {
        ListeningTestActivity quiz = openQuiz();
        View question = screen(quiz);
        String right = quiz.phraseCurrentEntry.getTitle();
        // Steps 100 ms at a time until the countdown shows "1", so the answer lands in the last
        // second; 1.5 s later the countdown would have ended, yet the last sound is still
        // correct.mp3.
        while (!text(question, R.id.tv_time).equals("1"))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(question, right);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(asset("correct.mp3"), played.get(played.size() - 1));
        // again during the pause: still one step on
        tap(question, right);
        // The second tap during the pause must not advance twice: after 600 ms there is one new
        // view, and 1.5 s later it is still the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View next = screen(quiz);
        assertNotEquals(question, next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(next, screen(quiz));
    }

    @Test
    public void theRecorderRecordsAndPlaysBackTheCurrentPhrase() throws Exception {
        PharseActivity phrases = openTopic(0);
        phrases.findViewById(R.id.cb_recorder).performClick();
        RecorderActivity recorder = launch(nextStarted());
        View card = screen(recorder);
        // In this layout tvenglish holds the Japanese text of the current phrase.
        assertEquals("こんにちは", text(card, R.id.tvenglish));
        card.findViewById(R.id.ic_speak).performClick();
        assertEquals(asset("mp3/konnichiwa.m4a"), played.get(played.size() - 1));

        // The first record tap only requests RECORD_AUDIO; after it is granted, a tap starts
        // recording and the next stops it, leaving 1.m4a in the recorder cache folder, which
        // playback then plays.
        card.findViewById(R.id.tv_record).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(recorder).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        card.findViewById(R.id.tv_record).performClick();
        assertEquals(app.getString(R.string.stop_record), text(card, R.id.tv_record));
        card.findViewById(R.id.tv_record).performClick();
        File recording = UtilStorage.getCacheFile(app, "awabe.learningjapanese/recorder", "1.m4a");
        assertNotNull(recording);
        card.findViewById(R.id.tv_play_record).performClick();
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), played.get(played.size() - 1));

        recorder.findViewById(R.id.img_hand_right).performClick();
        assertEquals("おはようございます", text(screen(recorder), R.id.tvenglish));
        recorder.findViewById(R.id.img_hand_left).performClick();
        // From the second phrase, two left taps pass the first phrase and reach すみません, so paging
        // left from the first phrase moves on instead of stopping.
        recorder.findViewById(R.id.img_hand_left).performClick();
        assertTrue(text(screen(recorder), R.id.tvenglish).equals("すみません"));
    }
}
