/*
 * Tests the handwriting quiz. A drawn stroke is sent as JSON ink to a local HTTP server through
 * the proxy set by useProxy, and the first candidate in the server's reply decides whether Check
 * scores the answer. The handler stores each request body in ink and answers with candidate
 * followed by two fixed characters. Both fields are volatile because the server thread writes them
 * while the test thread reads them. draw clears ink before dispatching touches, so waiting for ink
 * to become non-null waits for that stroke's request; the server is stopped after every test.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavo.dialog.InternetDialog;
import com.mivavo.writing.HandWriteView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class WritingTest extends AppTest {
    /**
     * Null until startRecogniser runs; the offline test never starts it.
     */
    private HttpServer recogniser;
    /** What the recogniser in the test answers first; the ink it was sent. */
    private volatile String candidate = "";
    private volatile String ink;

    /** A recogniser standing in for the handwriting service, reached as the app's proxy. */
    private void startRecogniser() throws Exception {
        // Port 0 asks the system for a free port, which is read back from getAddress for the proxy
        // setting.
        recogniser = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recogniser.createContext("/", exchange -> {
            ink = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply puts candidate first, then 人 and 入, inside a SUCCESS status array.
            byte[] body = ("[\"SUCCESS\",[[\"\",[\"" + candidate + "\",\"人\",\"入\"],[],{}]]]").getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not its character count, since
            // each kanji takes several bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        recogniser.start();
        useProxy(String.valueOf(recogniser.getAddress().getPort()));
    }

    @After
    public void stopRecogniser() {
        // Guards tests that never started the server.
        if (recogniser != null)
            recogniser.stop(0);
    }

    private TestActivity openWriting() {
        HomeActivity home = startApp();
        home.findViewById(R.id.menu_writing).performClick();
        TestActivity test = launch(nextStarted());
        // The question fragment is added asynchronously; waiting for it avoids reading a null
        // fragment.
        waitFor(() -> test.getFragmentManager().findFragmentByTag("fragment") != null);
        return test;
    }

    private static View question(TestActivity test) {
        shadowOf(Looper.getMainLooper()).idle();
        return test.getFragmentManager().findFragmentByTag("fragment").getView();
    }

    /** One stroke from (10,20) to (60,25) on the drawing area, answered by the recogniser. */
    private void draw(View question) {
        // The drawing area's first child is the view that receives the touches.
        View paint = ((ViewGroup) question.findViewById(R.id.drawing_layout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Resetting ink before touching means the wait below passes only once this stroke's
        // request arrives.
        ink = null;
        // All three events share one timestamp, so every point of the first stroke has an elapsed
        // time of 0.
        paint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 25, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 25, 0));
        waitFor(() -> ink != null);
    }

    private static String score(TestActivity test) {
        return ((TextView) test.findViewById(R.id.tv_score)).getText().toString();
    }

    @Test
    public void writingTheRedPieceScoresAndAWrongOneCosts() throws Exception {
        startRecogniser();
        TestActivity test = openWriting();
        View question = question(test);
        // The red piece is HandWriteView.textResults1, the character the drawn answer must match.
        assertEquals(HandWriteView.textResults1, redPiece(question));
        assertTrue(((TextView) question.findViewById(R.id.tvMean)).getText().length() > 0);

        // With a wrong candidate, Check plays incorrect.mp3 and the score drops to -3.
        candidate = "龍";
        draw(question);
        question.findViewById(R.id.btnCheck).performClick();
        assertEquals(asset("incorrect.mp3"), played.get(played.size() - 1));
        assertEquals(app.getString(R.string.score, -3), score(test));

        candidate = HandWriteView.textResults1;
        draw(question);
        // Check is pressed only after checkResultTests reports true for the new candidate.
        waitFor(((HandWriteView) question.findViewById(R.id.handwriting))::checkResultTests);
        question.findViewById(R.id.btnCheck).performClick();
        assertEquals(asset("correct.mp3"), played.get(played.size() - 1));
        // A right answer moves the score from -3 to 2, a gain of 5.
        assertEquals(app.getString(R.string.score, 2), score(test));
        // About two seconds of looper time lets the next question fragment replace this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        View next = question(test);
        assertTrue(next != question);

        next.findViewById(R.id.btnSkip).performClick();
        // Skip costs 3 points, taking the score from 2 to -1, and moves on to a new question.
        assertEquals(app.getString(R.string.score, -1), score(test));
        assertTrue(question(test) != next);
    }

    /** The piece of the phrase shown large and red: the one to write. */
    private static String redPiece(View question) {
        ViewGroup pieces = question.findViewById(R.id.list_correct);
        for (int i = 0; i < pieces.getChildCount(); i++) {
            TextView piece = (TextView) pieces.getChildAt(i);
            // The target piece is found by its colour #D33131; the method returns null if no piece
            // has that colour.
            if (piece.getCurrentTextColor() == Color.parseColor("#D33131"))
                return piece.getText().toString();
        }
        return null;
    }

    @Test
    public void theInkSentIsEachStrokeInTheDrawingArea() throws Exception {
        startRecogniser();
        View question = question(openWriting());
        draw(question);
        View paint = ((ViewGroup) question.findViewById(R.id.drawing_layout)).getChildAt(0);
        // The ink reports the drawing area's width and height in pixels.
        assertTrue(ink, ink.contains("\"writing_area_width\":" + paint.getWidth()));
        assertTrue(ink, ink.contains("\"writing_area_height\":" + paint.getHeight()));
        // a stroke: x values, y values, times from the first touch
        assertTrue(ink, ink.contains("\"ink\":[[[10,60],[20,25],[0,0]]]"));
        // The next request carries both strokes, and the second stroke's two times are one equal
        // number because its touches share one timestamp.
        draw(question);
        // the next stroke on its own, timed from the same first touch
        assertTrue(ink, ink.matches(".*\"ink\":\\[\\[\\[10,60],\\[20,25],\\[0,0]],\\[\\[10,60],\\[20,25],\\[(\\d+),\\1]]].*"));
    }

    @Test
    public void offlineTheTestSaysThereIsNoConnection() {
        // Offline, opening the writing test shows an InternetDialog.
        goOffline();
        openWriting();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InternetDialog);
        assertTrue(dialog.isShowing());
    }
}
