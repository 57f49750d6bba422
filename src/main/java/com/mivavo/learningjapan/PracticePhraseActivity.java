/*
 * Shows one phrase at a time from a list, lets the user move back and forth, and grades the user's
 * spoken attempt at the current phrase with one to five stars. The list comes from the launching
 * intent or, when a category id is passed, from a server request whose reply goes through
 * BookMarkDB.setBookmark before display. Tapping the speaker area checks the microphone
 * permission, connectivity and a stored speaker-error flag, then uses either the system
 * recognition activity or the in-app NoPopupVoiceRecognizer after a 500 ms delay. Both paths turn
 * a similarity score into stars, save the entry through BookMarkDB and update the shown fragment.
 * indexCurrent, phraseCurrentEntry and curentFragment are shared by navigation and grading, so
 * they must always describe the same phrase.
 */
package com.mivavo.learningjapan;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.fragment.PracticePhraseFragment;
import com.mivavo.learningjapan.voice.BaseVoiceRecognizer;
import com.mivavo.learningjapan.voice.NoPopupVoiceRecognizer;
import com.mivavo.learningjapan.voice.Speaker;
import com.mivavo.learningjapan.voice.VoiceRecognitionListener;

import mivavo.lib.common.UtilFunction;
import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class PracticePhraseActivity extends BaseActivity {

    /**
     * Retries after recognition errors; reset to 0 on every new start, result or manual stop.
     * onErrorOfSpeech listens again while it is 0 to 3 and gives up once it reaches 4, so one
     * session gets one attempt plus four retries.
     */
    int countSpeech;
    /**
     * Last level sent to the speaker animation; onSpeeching moves it by fixed steps from here
     * instead of showing raw rmsdB.
     */
    double levelsoundBefore;
    /**
     * The Handler has no explicit Looper, so it binds to the thread that constructs the activity.
     * A delayed start posted to it therefore runs startVoice on that thread, unless the screen
     * has been closed meanwhile.
     */
    final Handler handlerStartVoice;

    Speaker speaker;

    /**
     * Null until a phrase has been shown; the speaker click uses this to refuse practice on an
     * empty screen.
     */
    PracticePhraseFragment curentFragment;

    /**
     * Replaced by the intent extra or the server reply, either of which can be null, so every use
     * checks for null and empty.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    int indexCurrent = 0;
    /**
     * -1 means the list came with the intent; any other value selects server loading and random
     * phrase picking.
     */
    int categoryId;
    /**
     * Set only by the constructor and onSpeeching, so once any volume report has arrived the
     * 5-second watchdog below stays silent.
     */
    boolean isSuccessVoice;
    /**
     * Built on the first startVoice call and reused for every later session.
     */
    NoPopupVoiceRecognizer voice;

    public PracticePhraseActivity() {
        levelsoundBefore = -2.5;
        countSpeech = 0;
        categoryId = -1;
        isSuccessVoice = false;
        handlerStartVoice = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isFinishing()) return false;
                // A delayed start opens a fresh session, so earlier error retries must not count
                // against it.
                countSpeech = 0;
                startVoice();
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_phrase);

        data = (ArrayList) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        // Starting position in the list; in category mode it only seeds Util.getRandomIndex.
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);

        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xfff44336);
        speaker.show();

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousQuestion();
            }
        });
        findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a phrase on screen (a missing, empty or failed list) there is nothing to
                // practise.
                if (curentFragment == null) return;
                if (ActivityCompat.checkSelfPermission(PracticePhraseActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // After asking for the permission this tap ends without starting, so the user
                    // taps again once it is granted.
                    ActivityCompat.requestPermissions(PracticePhraseActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }
                if (!UtilFunction.isOnline(PracticePhraseActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
                    return;
                }
                // The flag is stored by the 5-second watchdog in onStartOfSpeech; once set, taps
                // use the system recognizer instead of the in-app one.
                if (ReferenceControl.isSpeakerError(PracticePhraseActivity.this)) {
                    startSpeakerGoogle();
                    return;
                }

                // A tap while listening cancels the session; otherwise the speaker rises over 500
                // ms and recognition starts when that same 500 ms delay ends.
                if (speaker.isVoicing() && voice != null) {
                    speaker.stop();
                    speaker.moveDown(Def.DUR_MEDIUM);
                    voice.stop();
                    countSpeech = 0;
                } else {
                    speaker.moveUp(500);
                    handlerStartVoice.sendEmptyMessageDelayed(0, 500);
                }
            }
        });

        initAds(true, true, true);

        // Category mode waits for the server reply before showing anything; otherwise the passed
        // list is shown at once with a 1200 ms fade.
        if (categoryId != -1) {
            getData();
        } else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }

    private void initSpeakPhrase() {
        // Leaves curentFragment null, which keeps the speaker tap inert.
        if (data == null || data.size() == 0)
            return;
        if (categoryId != -1) {
            // In category mode the shown phrase is drawn by Util.getRandomIndex from 0..size-1
            // rather than taken as passed.
            indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        }

        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);

        changeFragment(curentFragment);
    }

    private void getData() {
        // The callback Handler is built here, on the thread running onCreate, so the reply is
        // handled on that thread. A null reply object leaves the list and the screen unchanged.
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_PHRASE_OF_TOPIC);
        mess.setData(categoryId);
        new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message ms) {
                WebserviceMess obj = (WebserviceMess) ms.obj;
                if (obj == null)
                    return false;
                // The reply is taken to be a list of GeneralEntry; the cast is unchecked.
                data = (ArrayList<GeneralEntry>) obj.getData();
                new BookMarkDB(PracticePhraseActivity.this).setBookmark(data);
                UtilFunction.fadein(PracticePhraseActivity.this, R.id.main_fragment, 500);
                initSpeakPhrase();
                return false;
            }
        }), mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void changeFragment(Fragment targetFragment) {
        // Every phrase uses the tag "fragment", so each replace swaps out the previous phrase. An
        // exception from commit, such as one thrown after the activity state has been saved, is
        // swallowed and the transaction is dropped.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * isNext picks the slide direction, so next slides one way and previous slides the other.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (isNext)
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        else transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        transaction.replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            transaction.commit();
        } catch (Exception e) {
        }
    }


    private void nextQuestion() {
        // Navigation is blocked while listening, because results write to phraseCurrentEntry and
        // curentFragment and must not land on a different phrase.
        if (speaker.isVoicing())
            return;
        if (data == null || data.size() == 0)
            return;
        // Wraps around, so with 3 entries index 2 becomes 0, and in category mode the wrapped
        // value is then passed through Util.getRandomIndex.
        indexCurrent++;
        // Wraps around, e.g. with 3 entries index 2 becomes 0. In category mode the result is then
        // passed through Util.getRandomIndex.
        if (indexCurrent >= data.size()) {
            indexCurrent = 0;
        }
        if (categoryId != -1) {
            indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        }

        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    private void previousQuestion() {
        if (speaker.isVoicing())
            return;
        if (data == null || data.size() == 0)
            return;
        // Wraps backwards, so with 3 entries index 0 becomes 2, then goes through the same random
        // pick in category mode.
        indexCurrent--;
        if (indexCurrent < 0) {
            indexCurrent = data.size() - 1;
        }
        if (categoryId != -1) {
            indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        }

        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);

    }

    /**
     * Each call listens for the cleaned title of the current phrase; the listener below drives the
     * speaker animation, grading and retries.
     */
    public void startVoice() {
        if (voice == null)
            voice = new NoPopupVoiceRecognizer(PracticePhraseActivity.this,
                    new VoiceRecognitionListener() {
                        @Override
                        public void onStartOfSpeech() {
                            speaker.setVoicing(true);
                            levelsoundBefore = -2.5;
                            speaker.update(levelsoundBefore);
                            // Starts a 5-second check: if no volume report arrives in that time,
                            // the session is stopped and the speaker-error flag is stored so later
                            // taps use the system recognizer.
                            if (!isSuccessVoice) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isSuccessVoice) {
                                            Toast.makeText(PracticePhraseActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                                            speaker.stop();
                                            speaker.moveDown(Def.DUR_MEDIUM);
                                            voice.stop();
                                            ReferenceControl.setSpeakerError(PracticePhraseActivity.this, true);
                                        }
                                    }
                                }, 5000);
                            }
                        }

                        @Override
                        public void onReadyForSpeech() {
                            // The prompt shows the pinyin of the current entry.
                            Toast toast = Toast.makeText(PracticePhraseActivity.this, getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getPinyin(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP, 0, 0);
                            toast.show();
                        }

                        @Override
                        public void onSpeeching(double rmsdB) {
                            isSuccessVoice = true;
                            double level = rmsdB;
                            // The level rises by 0.9 or falls by 0.4 whatever the size of the
                            // change, e.g. from -2.5 a reading of 3 gives -1.6 and a reading of -5
                            // gives -2.9.
                            if (level > levelsoundBefore)
                                level = levelsoundBefore + 0.9;
                            else level = levelsoundBefore - 0.4;
                            speaker.update(level);
                            levelsoundBefore = level;
                        }

                        @Override
                        public void onResultOfSpeech(double similary, String strResult) {
                            // Strict thresholds, so 0.9 gives 5 stars, exactly 0.7 gives 3, and
                            // 0.3 or less gives 1.
                            int star = 1;
                            if (similary > 0.85)
                                star = 5;
                            else if (similary > 0.7)
                                star = 4;
                            else if (similary > 0.55)
                                star = 3;
                            else if (similary > 0.30)
                                star = 2;
                            // The star is stored on the entry and the entry is saved before the
                            // fragment shows it.
                            phraseCurrentEntry.setStar(star);
                            new BookMarkDB(PracticePhraseActivity.this).addBookmarkEntry(phraseCurrentEntry);
                            Toast.makeText(PracticePhraseActivity.this, star + " star", Toast.LENGTH_SHORT).show();
                            curentFragment.updateStar(star);
                            speaker.stop();
                            speaker.moveDown(Def.DUR_MEDIUM);
                            voice.stop();
                            countSpeech = 0;
                        }

                        @Override
                        public void onErrorOfSpeech(String msg) {
                            if (countSpeech > 3) {
                                // After the retries run out, the error is shown and the session is
                                // stopped only if it is still running; otherwise the error is
                                // ignored.
                                if (speaker.isVoicing()) {
                                    Toast.makeText(PracticePhraseActivity.this, msg + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                                    speaker.stop();
                                    speaker.moveDown(Def.DUR_MEDIUM);
                                    voice.stop();
                                }
                            } else {
                                voice.listen(getNameSpeech());
                                countSpeech++;
                            }
                        }
                    });
        voice.listen(getNameSpeech());
    }

    private String getNameSpeech() {
        // Removes ?, ', ., comma and ! and trims the ends, e.g. "Hello, world!" becomes "Hello
        // world"; inner spaces stay. Both recognizers compare against this string.
        String name = phraseCurrentEntry.getTitle().trim().replace("?", "")
                .replace("'", "").trim()
                .replace(".", "").trim()
                .trim()
                .replace(",", "").trim()
                .trim()
                .replace("!", "").trim();
        return name;
    }

    // google voice
    private final int SPEECH_RECOGNITION_CODE = 1111;

    /**
     * Asks the system recognizer for up to 5 Japanese free-form results and shows the phrase title
     * as the prompt. If no activity handles the intent, UtilFunction.showEnableGoogle is shown
     * instead.
     */
    private void startSpeakerGoogle() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n" + phraseCurrentEntry.getTitle().trim());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "ja");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException e) {
            UtilFunction.showEnableGoogle(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter data here is the result intent and hides the phrase list field of the same
        // name.
        if (requestCode == SPEECH_RECOGNITION_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The best similarity over all alternatives is kept, starting from -1, so an empty
            // result list grades as 1 star.
            double maxDistand = -1;
            String name = getNameSpeech();
            for (String s : result) {
                double d = BaseVoiceRecognizer.similarity(name, s);
                if (d > maxDistand)
                    maxDistand = d;
            }
            int star = 1;
            // Same thresholds as onResultOfSpeech, so both recognizers give the same star for the
            // same score.
            if (maxDistand > 0.85)
                star = 5;
            else if (maxDistand > 0.7)
                star = 4;
            else if (maxDistand > 0.55)
                star = 3;
            else if (maxDistand > 0.30)
                star = 2;
            phraseCurrentEntry.setStar(star);
            new BookMarkDB(PracticePhraseActivity.this).addBookmarkEntry(phraseCurrentEntry);
            Toast.makeText(PracticePhraseActivity.this, star + " star", Toast.LENGTH_SHORT).show();
            curentFragment.updateStar(star);
        }
    }
}
