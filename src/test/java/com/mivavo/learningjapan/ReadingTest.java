/*
 * Drives the reading and idioms tabs of the home screen through Robolectric. It checks the lists
 * they show and what a tapped reading leads to. Both tests start the app and then call tab, which
 * clicks a tab, drains the main looper so the fragment tagged "fragment" is attached, and waits
 * until that fragment's list has an adapter. Only after that are rows counted or opened. The first
 * test follows a row click into the detail screen, then follows a touch on the transcript into the
 * next started translation intent.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.entry.GeneralEntry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest extends AppTest {

    private ListView tab(HomeActivity home, int tabId) {
        home.findViewById(tabId).performClick();
        // Idling the main looper runs the pending fragment transaction; without it
        // findFragmentByTag could return null and getView would fail.
        shadowOf(Looper.getMainLooper()).idle();
        View fragment = home.getSupportFragmentManager().findFragmentByTag("fragment").getView();
        ListView list = fragment.findViewById(R.id.listread);
        // The adapter is set asynchronously, so counting rows before it exists would throw.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void aReadingOpensAndASentenceTappedIsTranslated() {
        HomeActivity home = startApp();
        ListView readings = tab(home, R.id.tab_reading);
        assertEquals(2, readings.getAdapter().getCount());
        // getView builds a fresh row view, and clicking it starts the detail activity, which is
        // then picked up from nextStarted.
        readings.getAdapter().getView(0, null, readings).performClick();
        ReadDetailActivity detail = launch(nextStarted());
        assertEquals("Self-introduction", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        TextView transcript = detail.findViewById(R.id.tv_transcript);
        assertEquals("はじめまして。\nわたしはアンナです。\nよろしくおねがいします。", transcript.getText().toString());
        assertEquals("Nice to meet you. I am Anna. Pleased to meet you.",
                ((TextView) detail.findViewById(R.id.tv_translate)).getText().toString());

        // a tap on the second line
        float y = transcript.getLayout().getLineTop(1) + 2 + transcript.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        transcript.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("わたしはアンナです。", nextStarted().getStringExtra(Def.EXTRA_WORD_TRANSLATE));
    }

    @Test
    public void theIdiomsTabListsTheIdioms() {
        HomeActivity home = startApp();
        ListView idioms = tab(home, R.id.tab_idioms);
        assertEquals(2, idioms.getAdapter().getCount());
        // Items are GeneralEntry objects, and an idiom's transcript holds its reading and its
        // English on separate lines.
        GeneralEntry first = (GeneralEntry) idioms.getAdapter().getItem(0);
        assertEquals("猿も木から落ちる", first.getTitle());
        assertEquals("さるもきからおちる。\nEven monkeys fall from trees.", first.getTranscript());
    }
}
