/*
 * Shows one phrase at a time from a list and plays the audio of the current phrase, using the same
 * layout and navigation controls as the practice screen. The list comes from the launching intent
 * or, with a category id, from a server request handled by a field Handler. Next and previous step
 * through the list and wrap around, but in category mode each move only asks Util.getRandomIndex
 * for a new index. playSoundPhrase picks the asset or cache-file source from the entry type, and
 * both paths share one MediaPlayer that onDestroy releases.
 */
package com.mivavo.learningjapan;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.fragment.RecorderFragment;

import mivavo.lib.common.UtilFunction;
import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class RecorderActivity extends BaseActivity {

    RecorderFragment curentFragment;

    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    int indexCurrent = 0;
    /**
     * -1 means the list came with the intent; any other value selects server loading and random
     * picking.
     */
    int categoryId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The practice layout is reused, so the same view ids serve both screens.
        setContentView(R.layout.activity_practice_phrase);

        // Can be null if the extra is missing; every use checks for null and empty.
        data = (ArrayList) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);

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

        initAds(true, true, false);

        if (categoryId != -1) {
            getData();
        } else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }

    private void initSpeakPhrase() {
        // Leaves the screen empty when there is nothing to show.
        if (data == null || data.size() == 0)
            return;
        if (categoryId != -1) {
            indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        }

        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);

        changeFragment(curentFragment);
    }

    /**
     * Built when the activity is constructed, so the server reply is handled on that thread. A
     * null reply leaves the screen empty; otherwise the list is replaced and shown.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess obj = (WebserviceMess) ms.obj;
            if (obj == null)
                return false;
            data = (ArrayList<GeneralEntry>) obj.getData();
            new BookMarkDB(RecorderActivity.this).setBookmark(data);
            UtilFunction.fadein(RecorderActivity.this, R.id.main_fragment, 500);
            initSpeakPhrase();
            return false;
        }
    });

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_PHRASE_OF_TOPIC);
        mess.setData(categoryId);
        new ServerDataController(this, handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * All phrases share the tag "fragment"; an exception from commit, e.g. after the state was
     * saved, is swallowed and the change is lost.
     */
    protected void changeFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            transaction.commit();
        } catch (Exception e) {
        }
    }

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
        if (data == null || data.size() == 0)
            return;
        // Category mode does not step but asks Util.getRandomIndex for a new index from the
        // current one; otherwise it wraps, so with 4 entries index 3 becomes 0.
        if (categoryId != -1) {
            indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent++;
            if (indexCurrent >= data.size()) {
                indexCurrent = 0;
            }
        }

        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    private void previousQuestion() {
        if (data == null || data.size() == 0)
            return;

        // Same rule backwards: random in category mode, otherwise index 0 becomes size - 1.
        if (categoryId != -1) {
            indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent--;
            if (indexCurrent < 0) {
                indexCurrent = data.size() - 1;
            }
        }

        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }


    /**
     * One player reused for every phrase; null until the first play and again after a failed asset
     * play.
     */
    private MediaPlayer mp;

    public void playSoundPhrase() {
        // type 0: sound is bundled in assets, otherwise cached on storage
        if (phraseCurrentEntry.getType() == 0) {
            // Type 0 audio is read from assets as mp3/<mp3>.m4a, e.g. an mp3 value of x gives
            // mp3/x.m4a.
            playSoundFromAsset("mp3/" + phraseCurrentEntry.getMp3() + ".m4a");
        } else {
            playSoundSd();
        }
    }

    public void playSoundFromAsset(String uriFileMp3) {
        try {
            // reset returns a used player to the idle state, where setDataSource can be called
            // again.
            if (mp != null)
                mp.reset();
            else mp = new MediaPlayer();
            if (mp.isPlaying())
                mp.stop();
            AssetFileDescriptor afd = getAssets().openFd(uriFileMp3);
            try {
                // Offset and length are needed because the descriptor covers the whole package
                // file, not just this asset.
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The player no longer needs the descriptor once setDataSource returns, so it can
                // be closed here.
                afd.close();
            }
            // prepare is synchronous, so start below runs only on a ready player.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            // Releasing and dropping the player makes the next call build a new one.
            mp.release();
            mp = null;
        }
    }

    public void playSoundSd() {
        // Storage audio is a cache file named by the entry's mp3 value; a null file means nothing
        // is played.
        File file = UtilStorage.getCacheFile(this, "awabe.learningjapanese" + File.separator + "mp3/vocab"
                , phraseCurrentEntry.getMp3());
        if (file == null)
            return;
        try {
            if (mp != null)
                mp.reset();
            else mp = new MediaPlayer();
            if (mp.isPlaying())
                mp.stop();
            // The stream can be closed once setDataSource has taken the descriptor.
            FileInputStream fis = new FileInputStream(file);
            try {
                mp.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the shared player's native resources when the screen goes away.
        if (mp != null)
            mp.release();
        super.onDestroy();
    }
}
