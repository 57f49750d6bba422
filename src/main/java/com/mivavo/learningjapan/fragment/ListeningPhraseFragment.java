/*
 * Runs one timed listening question. The correct phrase and two other phrases come in through the
 * arguments, the phrase audio plays, and the user picks one of three titles before a ten-second
 * countdown runs out. onCreateView finds the views and calls initQuestion, which resets the card,
 * starts the timer, schedules playback and places the correct title in a chosen slot. A tap or the
 * timer's end goes to next; a right answer or a timeout reveals the answer through
 * initNewQuestion, which two seconds later asks the host ListeningTestActivity for the next
 * question. All audio shares one MediaPlayer, released in onDetach.
 */
package com.mivavo.learningjapan.fragment;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.mivavo.learningjapan.ListeningTestActivity;
import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;

import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;

public class ListeningPhraseFragment extends Fragment implements View.OnClickListener {

    private View fragment;
    private MediaPlayer mp;
    private CountDownTimer countDownTimer;
    private GeneralEntry currenPhraseEntry; // phrase contain correct answer
    private GeneralEntry ran2Entry, ran3Entry; // 2 phrase is randomly show with answer in screen
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvPinyin, tvTranslate;
    private TextView tvTime;
    private ImageView imgFav;
    private CircleButton cbPlaySound;

    /**
     * Packs the three entries under the same keys that onCreate and onSaveInstanceState use. All
     * three must be non-null, since initQuestion reads each title.
     */
    public static ListeningPhraseFragment newInstance(GeneralEntry currentPhraseEntry,
                                                      GeneralEntry ran2Entry, GeneralEntry ran3Entry) {
        ListeningPhraseFragment fragment = new ListeningPhraseFragment();

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", currentPhraseEntry);
        args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
        }
        // Saved state, written by onSaveInstanceState from the current fields, replaces what the
        // arguments gave, so the latest entries are the ones used after recreation.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_listening_phrase, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        imgFav = fragment.findViewById(R.id.img_fav);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvTime = fragment.findViewById(R.id.tv_time);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);

        // Sets the favourite icon before any tap, so currenPhraseEntry must already be set by
        // onCreate.
        updateRemindUI();

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSoundPhrase();
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        // Runs last, after every view is found, because it writes to all the answer and text
        // views.
        initQuestion();
        return fragment;
    }

    // play sound phrase when start new question
    // show 3 answer randomly include -> answer is correct, other answer is phrase 2 and 3
    public void initQuestion() {

        // check if fragment is added to activity yet
        if (!isAdded()) {
            return;
        }
        // reset layout
        tvTime.setText("");
        tvPinyin.setText("");
        tvTranslate.setText("");
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // countdown time
        countDownTimer = new CountDownTimer(10100L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText(""+millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                tvTime.setText("0");
                next(null);
            }
        }.start();

        // play sound
        Handler handler = new Handler();
        // Plays the phrase half a second after the card has been reset.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSoundPhrase();
            }
        }, 500L);

        // random question
        int x = Util.random(0, 2);
        // The value picks the slot for the correct title, with ran2 and ran3 filling the others in
        // order; for 1 the correct title sits in the middle slot. Any value other than 0, 1 or 2
        // leaves the three texts as they were.
        switch (x) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getTitle());
                tvAnswer2.setText(ran2Entry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(currenPhraseEntry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(currenPhraseEntry.getTitle());
                break;
        }
    }

    private void playSoundPhrase() {
        // Type 0 plays a bundled asset, so an mp3 name "abc" is played from "mp3/abc.m4a". Any
        // other type plays a cached file through playSoundSd.
        if (currenPhraseEntry.getType() == 0) {
            playSoundFromAsset("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
        } else {
            playSoundSd();
        }
    }

    private void addFav() {
        // Toggles the remind flag on the entry and mirrors it in BookMarkDB: clearing the flag
        // removes the stored entry and setting it adds one. The icon is redrawn at the end from
        // the new flag.
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());

        if (currenPhraseEntry.isRemind()) {
            currenPhraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind , Toast.LENGTH_LONG).show();
        } else {
            currenPhraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful , Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    private void updateRemindUI() {
        if (currenPhraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * One MediaPlayer is reused, and reset puts it back to idle so a new source can be set.
     * prepare blocks until the file is ready. On any failure the player is released and dropped, so
     * the next call builds a new one.
     */
    protected void playSoundFromAsset(String uriFileMp3) {
        try {
            if (mp != null) {
                mp.reset();
            } else {
                mp = new MediaPlayer();
            }
            if (mp.isPlaying()) {
                mp.stop();
            }

            // The finally closes the asset descriptor even when setDataSource throws; after a
            // successful call the player no longer needs it.
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd(uriFileMp3);
            try {
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
            } finally {
                descriptor.close();
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps once detached, since next and the views need an attached fragment.
        if (!isAdded()) return;
        switch (v.getId()) {
            case R.id.tv_answer1:
                // The slot's current text is passed, so the answer counts only if it matches the
                // correct title exactly.
                next(tvAnswer1.getText().toString());
                break;
            case R.id.tv_answer2:
                next(tvAnswer2.getText().toString());
                break;
            case R.id.tv_answer3:
                next(tvAnswer3.getText().toString());
                break;
        }
    }

    // return true if answer are correct
    private boolean next(String result) {

        // check if the fragment is attached to the activity
        if (!isAdded()) return false;
        if (result == null) {
            // time is up without an answer
            playincorrect();
            initNewQuestion();
            return false;
        }
        // A wrong pick only plays the incorrect sound. The countdown keeps running and the card
        // stays, so another slot can still be tried until the timer calls next(null).
        if(!result.equals(currenPhraseEntry.getTitle())) {
            playincorrect();
            return false;
        } else {
            // a right answer ends the countdown, so that it does not time out as well
            countDownTimer.cancel();
            playCorrect();
            initNewQuestion();
            return true;
        }
    }

    private void initNewQuestion() {
        // Reveals the pinyin and the translation, then marks the slot whose text equals the
        // correct title. The first match wins, and the third slot is marked when neither of the
        // first two matches.
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        tvTranslate.setText(currenPhraseEntry.getTranslate());
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        }

        Handler handler = new Handler();
        // After two seconds the host moves on. The isAdded check skips the call once the fragment
        // is detached, and the cast requires the host to be a ListeningTestActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((ListeningTestActivity) getActivity()).nextQuestion();
                }
            }
        }, 2000);
    }

    protected void playincorrect() {// run code when incorrect
        playSoundFromAsset("incorrect.mp3");
    }

    protected void playCorrect() {
        playSoundFromAsset("correct.mp3");
    }

    public void playSoundSd() {
        // Looks up the entry's mp3 name in the "awabe.learningjapanese/mp3/vocab" cache folder. A
        // null result means there is nothing to play, and the method returns quietly.
        File mp3File = UtilStorage.getCacheFile(getActivity(), "awabe.learningjapanese" + File.separator + "mp3/vocab", currenPhraseEntry.getMp3());
        if (mp3File == null) return;

        try {
            if (mp != null) {
                mp.reset();
            } else {
                mp = new MediaPlayer();
            }
            if (mp.isPlaying()) {
                mp.stop();
            }

            FileInputStream fileInputStream = new FileInputStream(mp3File);
            try {
                mp.setDataSource(fileInputStream.getFD());
            } finally {
                // The stream can be closed here because the player already holds the descriptor.
                // Failures are silent, and unlike asset playback the player is kept.
                fileInputStream.close();
            }

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        // Frees the player's native resources when the fragment leaves its activity.
        if (mp != null) {
            mp.release();
        }
        super.onDetach();
    }
}
