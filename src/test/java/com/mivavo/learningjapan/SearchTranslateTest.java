/*
 * Checks the home search box and the voice translate screen. It covers suggestions filtered by
 * typed text in either script, translation requests started as intents to DictionaryActivity,
 * speech input, and the offline dialog. translation takes the next started intent, asserts its
 * word and language extras, launches it and returns the URL its web view last loaded, so callers
 * can read the query parameters. answerSpeech completes a pending speech request with one heard
 * phrase, which the screen then treats like typed text. Each check depends on the intent order: it
 * must follow right after the action that started that intent.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.translate.DictionaryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

public class SearchTranslateTest extends AppTest {

    /** The translation the app asked for, opened: its word, languages and loaded page. */
    private Uri translation(String word, String from, String to) {
        // Takes the next started intent, so this must be called right after the action that opens
        // the dictionary.
        Intent intent = nextStarted();
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(word, intent.getStringExtra(Def.EXTRA_WORD_TRANSLATE));
        assertEquals(from, intent.getStringExtra(Def.EXTRA_FROM_TRANSLATE));
        assertEquals(to, intent.getStringExtra(Def.EXTRA_TO_TRANSLATE));
        DictionaryActivity dictionary = launch(intent);
        assertEquals(word, ((TextView) dictionary.findViewById(R.id.tv_title)).getText().toString());
        // The shadow records the last URL given to the web view; parsing it lets tests read
        // parameters such as text and tl.
        return Uri.parse(shadowOf((WebView) dictionary.findViewById(R.id.webview_translate)).getLastLoadedUrl());
    }

    private static void answerSpeech(Activity activity, String heard) {
        // The activity must already have asked for speech with startActivityForResult, otherwise
        // there is no pending request to answer.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // EXTRA_RESULTS carries a one-element list, so the screen sees exactly one candidate.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(heard))));
    }

    @Test
    public void theSearchBoxSuggestsPhrasesAndTranslatesTypedText() {
        HomeActivity home = startApp();
        ListView suggestions = home.findViewById(R.id.listphrase);
        waitFor(() -> suggestions.getAdapter() != null);
        EditText search = home.findViewById(R.id.edtsearch);
        search.setText("THANK");
        // Uppercase THANK still narrows the list to one suggestion, and the delete icon is visible
        // once the box holds text.
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_delete).getVisibility());
        search.setText("ありが");
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        // Clearing the box brings back the full list of ten phrases and shows the microphone icon
        // again.
        home.findViewById(R.id.img_delete).performClick();
        waitFor(() -> suggestions.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_micro).getVisibility());

        search.setText("お茶");
        // IME_ACTION_SEARCH submits the text; Japanese input goes ja to en, and the page URL's
        // text and tl parameters echo the word and target language.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Uri page = translation("お茶", "ja", "en");
        assertEquals("お茶", page.getQueryParameter("text"));
        assertEquals("en", page.getQueryParameter("tl"));

        // The first mic tap only requests RECORD_AUDIO; after the permission is granted, the
        // second tap starts the speech request.
        home.findViewById(R.id.img_micro).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.img_micro).performClick();
        answerSpeech(home, "green tea");
        // Heard English text is translated the other way, en to ja.
        translation("green tea", "en", "ja");

        // Offline, the same search shows a dialog with the no-connection message instead of
        // starting a translation.
        goOffline();
        search.setText("お茶");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message);
        assertEquals(app.getString(R.string.no_internet_connect_translate), message.getText().toString());
    }

    @Test
    public void theVoiceTranslateScreenTranslatesBothWays() {
        HomeActivity home = startApp();
        // ic_translate opens the voice translate screen, where each of the two boxes translates
        // toward the other language.
        home.findViewById(R.id.ic_translate).performClick();
        VoiceTranslateActivity screen = launch(nextStarted());
        EditText japanese = screen.findViewById(R.id.edt_japanese);
        japanese.setText("水");
        japanese.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        translation("水", "ja", "en");
        EditText own = screen.findViewById(R.id.edt_native);
        own.setText("water");
        own.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        translation("water", "en", "ja");

        // Speech into the native box fills that box with the heard text and then translates it en
        // to ja.
        screen.findViewById(R.id.img_micro_native).performClick();
        answerSpeech(screen, "station");
        assertEquals("station", own.getText().toString());
        translation("station", "en", "ja");

        // The menu entry reaches the same screen; only the started class name is checked.
        home.findViewById(R.id.menu_voice_translate).performClick();
        assertTrue(nextStarted().getComponent().getClassName().endsWith("VoiceTranslateActivity"));
    }
}
