/*
 * Lists the phrases or vocabulary of one category and plays their audio, one clip at a time or all
 * in a loop. A category of type 0 plays clips from the app assets; any other type plays files from
 * a download cache, and a missing cache sends the user to DownloadAudioActivity. The list is
 * fetched by ServerDataController, and its reply creates the adapter, so methods that touch
 * adapter or data rely on that reply having arrived. Play-all chains clips through completion
 * listeners that wait 1500 ms, and isPlayingAllSound is the shared flag that every control clears
 * to stop the chain. Buttons open recorder, speaking and listening practice screens with the list.
 */
package com.mivavo.learningjapan;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavo.learningjapan.adapter.PhraseAdapter;
import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilDialog;
import mivavo.lib.common.UtilFunction;
import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class PharseActivity extends BaseActivity implements OnClickPhrase {
    ArrayList<GeneralEntry> data;
    PhraseAdapter adapter;
    ListView listView;
    private MediaPlayer mp;
    /**
     * Position of the highlighted entry, shared by single play, the play-all chain and the
     * practice screens that receive it as their start position.
     */
    private int indexCurrentEntry = 0;
    /**
     * Read by the delayed steps of the play-all chain, so clearing it stops the chain at its next
     * step.
     */
    private boolean isPlayingAllSound = false;
    ImageView imgPlayAllSound;
    GeneralEntry categoryEntry = new GeneralEntry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        // Without a category entry the screen stays empty and no data is requested.
        if (categoryEntry == null) return;

        if (!TextUtils.isEmpty(categoryEntry.getTranslate()))
            ((TextView) findViewById(R.id.tv_title)).setText(categoryEntry.getTranslate());
        else
            ((TextView) findViewById(R.id.tv_title)).setText(categoryEntry.getTitle());

        imgPlayAllSound = findViewById(R.id.img_play_all_sound);
        listView = findViewById(R.id.listtopic);
        findViewById(R.id.img_back).setOnClickListener(btnEvent -> finish());
        findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
        findViewById(R.id.img_favorite).setOnClickListener(btnEvent -> showMessageAddFav());

        // Each practice launcher clears the play-all flag first, so a step already posted returns
        // without playing once the other screen is open.
        findViewById(R.id.cb_recorder).setOnClickListener(btnEvent -> {
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            Intent intent = new Intent(this, RecorderActivity.class);
            intent.putExtra("EXTRA_PHRASE_LIST_DATA", data);
            intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
            startActivity(intent);
        });

        findViewById(R.id.cb_speaking).setOnClickListener(btnEvent -> {
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            Intent intent = new Intent(this, PracticePhraseActivity.class);
            intent.putExtra("EXTRA_PHRASE_LIST_DATA", data);
            intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
            startActivity(intent);
        });

        // No position is passed here, so ListeningTestActivity falls back to 0 before choosing its
        // own random question.
        findViewById(R.id.cb_listening).setOnClickListener(btnEvent -> {
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            Intent intent = new Intent(this, ListeningTestActivity.class);
            intent.putExtra("EXTRA_PHRASE_LIST_DATA", data);
            startActivity(intent);
        });
        // Toggles play-all; turning it off only changes the flag and icon and lets the current
        // clip finish.
        findViewById(R.id.ic_play_all_sound).setOnClickListener(v -> {
            isPlayingAllSound = !isPlayingAllSound;
            if (isPlayingAllSound) {
                if (indexCurrentEntry < 0) indexCurrentEntry = 0;
                if (categoryEntry.getType() == 0)
                    playAllSoundFromAsset();
                else
                    playAllSoundSd();
                // The flag is read again because a failure in the first clip clears it, which
                // keeps the play icon showing instead of pause.
                imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
            } else {
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
            }
        });
        getData();
        initAds(true, false, false);
    }

    /**
     * Plays a single asset clip, reusing the player after reset. If anything fails, the player is
     * released and dropped so the next call builds a new one.
     */
    protected void playSoundFromAsset(String uriFileMp3) {
        // reset returns the existing player to its idle state so it can take a new data source.
        if (mp != null)
            mp.reset();
        else
            mp = new MediaPlayer();
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            AssetFileDescriptor descriptor = getAssets().openFd(uriFileMp3);
            try {
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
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

    /**
     * Plays the clip at indexCurrentEntry and chains to the next one while isPlayingAllSound
     * holds. Returns false, releases the player and ends play-all on failure.
     */
    protected boolean playAllSoundFromAsset() {
        // Unlike the single-clip path, a failing reset is ignored here and the same player is
        // still used.
        if (mp != null)
            try {
                mp.reset();
            } catch (Exception ex) {
            }
        else
            mp = new MediaPlayer();
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            // Highlights the row being played before the clip starts, so the list follows the
            // chain.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();
            // Asset clips live at mp3/<entry mp3 name>.m4a, the same path playSoundPhrase builds.
            AssetFileDescriptor descriptor = getAssets().openFd("mp3/" + data.get(indexCurrentEntry).getMp3() + ".m4a");
            try {
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                descriptor.close();
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The chain only continues while the flag is set; the 1500 ms delay is the gap
                    // between clips.
                    if (isPlayingAllSound) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // a pause, a single phrase or a practice screen chosen meanwhile wins
                                if (!isPlayingAllSound) return;
                                indexCurrentEntry++;
                                // Wraps to the start, so with 5 entries index 4 becomes 5, which
                                // is past size - 1, and resets to 0, looping until stopped.
                                if (indexCurrentEntry > data.size() - 1) indexCurrentEntry = 0;
                                listView.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                playAllSoundFromAsset();
                            }
                        }, 1500);
                    }
                }
            });
            mp.start();
            return true;
        } catch (Exception e) {
            mp.release();
            mp = null;
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            return false;
        }
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        // Type 0 asks for the phrase list of the topic; any other type asks for its vocabulary
        // list.
        if (categoryEntry.getType() == 0)
            mess.setMessId(Def.MESS_ID_GET_LIST_PHRASE_OF_TOPIC);
        else
            mess.setMessId(Def.MESS_ID_GET_LIST_VOCAB_OF_TOPIC);
        mess.setData(categoryEntry.getId());

        ServerDataController task = new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message ms) {
                // The list fades in even when the reply is null, and then stays empty with no
                // adapter.
                UtilFunction.fadeInView(listView, 500);
                WebserviceMess obj = (WebserviceMess) ms.obj;
                if (obj == null) return false;
                data = (ArrayList<GeneralEntry>) obj.getData();
                BookMarkDB bookMarkDB = new BookMarkDB(PharseActivity.this);
                bookMarkDB.setBookmark(data);
                // The adapter exists only from here on; playSoundPhrase, handlerAddAllRemind and
                // onResume all use it.
                adapter = new PhraseAdapter(PharseActivity.this, R.layout.item_phrase, data, PharseActivity.this);
                listView.setAdapter(adapter);
                downloadAudio();
                return false;
            }
        }), mess);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void downloadAudio() {
        // Only a vocabulary category downloads audio, and it needs at least one entry to check.
        if (categoryEntry.getType() != 1 || data.isEmpty())
            return;
        // One randomly chosen entry stands for the whole set: if its file is in the cache, no
        // download is offered.
        File file = UtilStorage.getCacheFile(PharseActivity.this, "awabe.learningjapanese" + File.separator + "mp3/vocab",
                data.get(Util.random(0, data.size() - 1)).getMp3());
        if (file != null) return;
        if (!UtilFunction.isOnline(PharseActivity.this))
            UtilDialog.showMessage(PharseActivity.this, getString(R.string.no_internet_connect_download_audio));
        else
            startActivity(new Intent(this, DownloadAudioActivity.class));
    }

    /**
     * Runs on the main thread after the background loop in showMessageAddFav, so toast and list
     * refresh happen off the worker thread.
     */
    Handler handlerAddAllRemind = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();

            BookMarkDB bookMarkDB = new BookMarkDB(getBaseContext());
            bookMarkDB.setBookmark(data);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            return false;
        }
    });

    @Override
    public void finish() {
        // Frees the player when the screen closes, which also cuts off any clip still playing.
        if (mp != null)
            mp.release();
        super.finish();
    }

    private void showMessageAddFav() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_alert_general, null);
        builder.setView(dialogView);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tvOk = dialogView.findViewById(R.id.tv_ok);
        tvMessage.setText(R.string.add_all_favorite);
        final AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database writes run on a worker thread; the UI update is handed back through
                // handlerAddAllRemind.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Before the phrase list has arrived there is nothing to add.
                        if (data == null) return;
                        BookMarkDB bookMarkDB = new BookMarkDB(getBaseContext());
                        for (GeneralEntry generalEntry : data) {
                            // Each entry is marked as a reminder before being stored, so the list
                            // shows the new state after setBookmark reloads it.
                            generalEntry.setRemind(true);
                            bookMarkDB.addBookmarkEntry(generalEntry);
                        }
                        handlerAddAllRemind.sendEmptyMessage(0);
                    }
                }).start();
                alertDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from a practice screen, bookmark and star state are reloaded into the list and
        // the category's average is stored.
        if (adapter != null && data != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(this);
            bookMarkDB.setBookmark(data);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            categoryEntry.setStar(getStar());
            bookMarkDB.addCategoryBookmark(categoryEntry);
        }
    }

    /**
     * Average star count of the entries, rounded down by integer division: stars 3, 4 and 4 give
     * 11 / 3 = 3; an empty or missing list gives 0.
     */
    private int getStar() {
        if (data == null || data.size() == 0) return 0;
        int totalStar = 0;
        for (GeneralEntry generalEntry : data) {
            totalStar += generalEntry.getStar();
        }
        return totalStar / data.size();
    }

    /**
     * Left empty; this screen plays clips through playSoundPhrase instead.
     */
    @Override
    public void playSound(String uriFileMp3) {

    }

    @Override
    public void playSoundPhrase(int pos) {
        indexCurrentEntry = pos;
        adapter.setIndexCurrent(pos);
        adapter.notifyDataSetChanged();
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        if (categoryEntry.getType() == 0)
            playSoundFromAsset("mp3/" + data.get(pos).getMp3() + ".m4a");
        else
            playSoundSd(indexCurrentEntry);
    }

    /**
     * Plays one cached vocabulary clip; a missing file or any error ends quietly with no sound.
     */
    public void playSoundSd(int position) {
        File vocabFile = UtilStorage.getCacheFile(this, "awabe.learningjapanese" + File.separator + "mp3/vocab",
                data.get(position).getMp3());
        if (vocabFile == null) return;
        try {
            if (mp != null)
                mp.reset();
            else
                mp = new MediaPlayer();
            if (mp.isPlaying())
                mp.stop();
            FileInputStream fis = new FileInputStream(vocabFile);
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

    /**
     * Download-cache counterpart of playAllSoundFromAsset, with the same 1500 ms chain and wrap to
     * 0. A clip that is missing or fails ends play-all.
     */
    public void playAllSoundSd() {
        // A null list gives a null file, which ends play-all through the same branch as a missing
        // clip.
        File vocabFile = data == null ? null : UtilStorage.getCacheFile(this, "awabe.learningjapanese" + File.separator + "mp3/vocab",
                data.get(indexCurrentEntry).getMp3());
        if (vocabFile == null) {
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            return;
        }
        try {
            if (mp != null)
                mp.reset();
            else
                mp = new MediaPlayer();
            if (mp.isPlaying())
                mp.stop();
            // Highlights the row only once the file is known to exist.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();
            FileInputStream fis = new FileInputStream(vocabFile);
            try {
                mp.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isPlayingAllSound) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // a pause, a single phrase or a practice screen chosen meanwhile wins
                                if (!isPlayingAllSound) return;
                                indexCurrentEntry++;
                                if (indexCurrentEntry > data.size() - 1) indexCurrentEntry = 0;
                                listView.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                playAllSoundSd();
                            }
                        }, 1500);
                    }
                }
            });
            mp.start();
        } catch (Exception e) {
            // Unlike the asset version, the player is kept and is reset by the next play.
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
        }
    }
}
