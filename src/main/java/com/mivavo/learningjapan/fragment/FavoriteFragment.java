/*
 * Shows the user's bookmarked entries in a list. BookMarkDB reads them on a worker thread, and a
 * Handler message then builds the PhraseAdapter or refreshes it. One MediaPlayer, mp, is shared by
 * single-row playback, the reminder entry and the play-all loop, and indexCurrentEntry marks the
 * entry being played. Play-all chains through the completion listener: it waits 1.5 s, advances
 * the index and wraps it to the start, and it continues until isPlayingAllSound is cleared. Phrase
 * audio comes from app assets and vocab audio from a cache file, picked by each entry's type.
 */
package com.mivavo.learningjapan.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mivavo.learningjapan.ListeningTestActivity;
import com.mivavo.learningjapan.PracticePhraseActivity;
import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.RecorderActivity;
import com.mivavo.learningjapan.adapter.PhraseAdapter;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.interfaceobject.OnClickPhrase;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase {
    ListView list;
    ArrayList<GeneralEntry> data;

    boolean isResume = false;
    PhraseAdapter adapter;
    MediaPlayer mp;
    private View fragment;
    Toolbar toolbar;
    /**
     * The index of an entry to scroll to, play and highlight once the list loads; -1 means there
     * is none. It comes from the fragment arguments.
     */
    int posReminder = -1;
    /**
     * The index in data of the entry last chosen or played. It is handed to the recorder and
     * speaking screens as their start position, and playSoundSd reads it to find its file.
     */
    int indexCurrentEntry = 0;
    /**
     * Set by the play-all button. Any single play, any practice button or a playback failure
     * clears it, and the completion callback checks it before moving to the next entry.
     */
    boolean isPlayingAllSound = false;
    ImageView imgPlayAllSound;
    LinearLayout ln_empty;

    /**
     * The int is stored with putSerializable as a boxed Integer, and onCreate reads it back with
     * getInt. A missing argument gives -1.
     */
    public static FavoriteFragment newInstance(int posReminder) {
        FavoriteFragment fm = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY_POS", posReminder);
        fm.setArguments(args);
        return fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            posReminder = args.getInt("EXTRA_PHRASE_ENTRY_POS", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_favorite, container, false);
        ln_empty = fragment.findViewById(R.id.ln_empty);
        list = fragment.findViewById(R.id.list_fav);
        imgPlayAllSound = fragment.findViewById(R.id.img_play_all_sound);
        // The toolbar belongs to the host activity, so this fragment sets the shared title.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favorite));

        fragment.findViewById(R.id.cb_recorder).setOnClickListener(view -> {
            // Clearing the flag doesn't stop the track that is playing now. It only stops the
            // chain at its next completion check, so play-all won't resume behind the new screen.
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            Intent detailRemind = new Intent(getActivity(), RecorderActivity.class);
            // The whole list goes into the intent as a Serializable extra, together with the
            // current index as the start position.
            detailRemind.putExtra("EXTRA_PHRASE_LIST_DATA", data);
            detailRemind.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
            startActivity(detailRemind);
        });
        fragment.findViewById(R.id.cb_speaking).setOnClickListener(view -> {
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            Intent practice = new Intent(getActivity(), PracticePhraseActivity.class);
            practice.putExtra("EXTRA_PHRASE_LIST_DATA", data);
            practice.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
            startActivity(practice);
        });
        fragment.findViewById(R.id.cb_listening).setOnClickListener(view -> {
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            // The listening test gets only the list and no start position.
            Intent practice = new Intent(getActivity(), ListeningTestActivity.class);
            practice.putExtra("EXTRA_PHRASE_LIST_DATA", data);
            startActivity(practice);
        });
        fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(v -> {
            // The button toggles the mode. A negative index is moved to 0 before playing. Because
            // playAllSound may clear the flag when it fails, the icon is chosen after the call: it
            // shows pause only if playback really started.
            isPlayingAllSound = !isPlayingAllSound;
            if (isPlayingAllSound) {
                if (indexCurrentEntry < 0) {
                    indexCurrentEntry = 0;
                }
                playAllSound();
                imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
            } else {
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
            }
        });
        // getData list fav
        getListFav();
        AdsUtil.addAdMod(getActivity(), fragment);

        return fragment;
    }

    /**
     * The database read runs off the main thread. data is assigned there, and then message 0 tells
     * the handler to draw it.
     */
    private void getListFav() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                BookMarkDB db = new BookMarkDB(getActivity());
                data = db.getAllRemindEntry();
                handler.sendEmptyMessage(0);

            }
        }).start();
    }

    /**
     * The Handler(Callback) is created with the fragment, so its callback runs on the thread that
     * created it, not on the worker thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            UtilFunction.fadeInView(list, 400);
            // With no entries, the empty panel replaces the practice bar and its divider.
            if (data == null || data.size() == 0) {
                ln_empty.setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
                AdsUtil.addAdMod(getActivity(), fragment);
                if (isResume && adapter != null) {
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
                return false;
            }
            ln_empty.setVisibility(View.GONE);
            // The practice bar appears only with more than 4 entries: 5 entries show it and 4 hide
            // it.
            if (data.size() > 4) {
                fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
            } else {
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
            }
            if (isResume && adapter != null) {
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                isResume = false;
            } else {
                // The first load builds the adapter, passing this fragment as the click listener,
                // so row taps arrive in playSoundPhrase.
                adapter = new PhraseAdapter(getActivity(), R.layout.item_phrase, data, FavoriteFragment.this);
                list.setAdapter(adapter);
                if (posReminder != -1) {// reminder
                    // The 400 ms delay lets the new adapter lay out before the list scrolls to the
                    // reminder row.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            list.smoothScrollToPositionFromTop(posReminder, 0, 500);
                            // The reminder entry is played from where its type keeps its audio.
                            if (data.get(posReminder).getType() == GeneralEntry.CONTENT_TYPE_PHRASE)
                                playSoundFromAsset("mp3/" + data.get(posReminder).getMp3() + ".m4a");
                            else {
                                // Only the vocab path sets indexCurrentEntry, because playSoundSd
                                // finds its file through it. The phrase path passes its asset path
                                // directly and leaves the index as it was.
                                indexCurrentEntry = posReminder;
                                playSoundSd();
                            }
                            // Marks the reminder row in the adapter so it is drawn highlighted.
                            adapter.setPosReminder(posReminder);
                            adapter.notifyDataSetChanged();

                        }
                    }, 400);
                }
            }
            return false;
        }
    });

    /**
     * Returns false and ends play-all when a vocab file is missing or any step throws. On an
     * exception mp is released and set to null, so the next call builds a new player.
     */
    protected boolean playAllSound() {
        try {
            if (mp != null) {
                // Reset puts a reused player back into its idle state so it can take a new data
                // source.
                mp.reset();
            } else {
                mp = new MediaPlayer();
            }
            if (mp.isPlaying()) {
                mp.stop();
            }
            // The current row is highlighted before its audio loads, so it stays highlighted even
            // if loading fails.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();
            if (data.get(indexCurrentEntry).getType() == GeneralEntry.CONTENT_TYPE_PHRASE) {
                // An asset is played through its file descriptor with an offset and a length. For
                // example, an mp3 value of "abc" opens "mp3/abc.m4a". The descriptor is closed
                // once the source is set.
                AssetFileDescriptor descriptor = getActivity().getAssets().openFd("mp3/" + data.get(indexCurrentEntry).getMp3() + ".m4a");
                try {
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                } finally {
                    descriptor.close();
                }
            } else {
                // Vocab audio is looked up in the app's cache folder by the entry's mp3 name. If
                // no file is found, play-all ends instead of skipping to the next entry.
                File file = UtilStorage.getCacheFile(getActivity(), "awabe.learningjapanese" + File.separator + "mp3/vocab", data.get(indexCurrentEntry).getMp3());
                if (file != null) {
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        mp.setDataSource(inputStream.getFD());
                    } finally {
                        inputStream.close();
                    }
                } else {
                    isPlayingAllSound = false;
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                    return false;
                }
            }

            // prepare is synchronous, so start can follow at once.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            // The listener is set again on each call, and it advances only while play-all is still
            // on.
            mp.setOnCompletionListener(o -> {
                if (isPlayingAllSound)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // a pause, a single entry or a practice screen chosen meanwhile wins
                            if (!isPlayingAllSound)
                                return;
                            indexCurrentEntry++;
                            // The index wraps to the start: with 3 entries, index 2 becomes 3,
                            // which is past the last index 2, so it goes back to 0.
                            if (indexCurrentEntry > data.size() - 1)
                                indexCurrentEntry = 0;
                            list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);

                            // Each completion starts the next entry with a new call, so the loop
                            // runs until the flag is cleared or a call fails.
                            playAllSound();
                        }
                    }, 1500);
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

    /**
     * Plays one asset file and leaves the play-all flag and the highlight alone. On failure the
     * player is released and set to null, so the next call builds a new one.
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
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd(uriFileMp3);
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
     * Plays the cache file for the entry at indexCurrentEntry. If no file exists, it returns
     * before touching the player. Exceptions are caught and ignored, and the player is kept, so
     * the next call resets it.
     */
    public void playSoundSd() {
        File file = UtilStorage.getCacheFile(getActivity(), "awabe.learningjapanese" + File.separator + "mp3/vocab", data.get(indexCurrentEntry).getMp3());
        if (file == null)
            return;
        try {
            if (mp != null) {
                mp.reset();
            } else {
                mp = new MediaPlayer();
            }
            if (mp.isPlaying()) {
                mp.stop();
            }
            FileInputStream inputStream = new FileInputStream(file);
            try {
                mp.setDataSource(inputStream.getFD());
            } finally {
                inputStream.close();
            }
            mp.prepare();

            mp.setVolume(1f, 1f);
            mp.setLooping(false);

            mp.start();

        } catch (Exception e) {

        }
    }

    @Override
    public void playSound(String uriFileMp3) {


    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the list is loaded, each resume passes it through BookMarkDB.setBookmark and then
        // redraws the rows.
        if (adapter != null && data != null) {
            new BookMarkDB(getActivity()).setBookmark(data);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
        // The notification panel is handled only from API 33, where POST_NOTIFICATIONS is a
        // runtime permission. On older versions it keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_enable_notify).setOnClickListener(v -> {
                    // Tapping the panel opens this app's notification settings, chosen by package
                    // name.
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
                    startActivity(intent);
                });
            } else {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void playSoundPhrase(int pos) {
        indexCurrentEntry = pos;
        adapter.setIndexCurrent(indexCurrentEntry);
        adapter.notifyDataSetChanged();
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        if (data.get(pos).getType() == GeneralEntry.CONTENT_TYPE_PHRASE) {
            playSoundFromAsset("mp3/" + data.get(pos).getMp3() + ".m4a");
        } else {
            playSoundSd();
        }
    }

    @Override
    public void onDetach() {
        // Frees the shared player when the fragment leaves its activity. mp is not set to null
        // here.
        if (mp != null) {
            mp.release();
        }
        super.onDetach();
    }
}
