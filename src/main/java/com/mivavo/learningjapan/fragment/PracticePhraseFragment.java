/*
 * Shows one phrase as a study card: its title, pinyin, optional translation, a five-star rating, a
 * favourite toggle, a translate button and a speaker button. The entry arrives through the
 * newInstance arguments and can be replaced from saved state in onCreate. onCreateView binds the
 * entry to the views and wires the clicks. Depending on the entry's type, audio comes from a
 * bundled asset or a cached file, both through one MediaPlayer released in onDetach. updateStar is
 * public, so the rating can also be redrawn from outside.
 */
package com.mivavo.learningjapan.fragment;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.common.Util;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;

public class PracticePhraseFragment extends Fragment{

    private View fragment;
    /**
     * The phrase being shown. addFav changes its remind flag in place, and onSaveInstanceState
     * writes it out with that flag.
     */
    private GeneralEntry phraseEntry;
    private MediaPlayer mp;

    private TextView tvPinyin, tvEnglish, tvTranslate;
    private ImageView imgFav;
    private CircleButton cbPlaySound;

    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;

    public static PracticePhraseFragment newInstance(GeneralEntry phraseEntry) {
        PracticePhraseFragment fragment = new PracticePhraseFragment();

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
        }
        // Saved state replaces the arguments, so after recreation the fragment uses the entry
        // written by onSaveInstanceState, remind flag included.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);
        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        imgFav = fragment.findViewById(R.id.img_fav);
        imgStar1 = fragment.findViewById(R.id.img_star1);
        imgStar2 = fragment.findViewById(R.id.img_star2);
        imgStar3 = fragment.findViewById(R.id.img_star3);
        imgStar4 = fragment.findViewById(R.id.img_star4);
        imgStar5 = fragment.findViewById(R.id.img_star5);

        tvEnglish.setText(phraseEntry.getTitle());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides the view rather than leaving a blank line. getTranslate must
        // not return null here.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }

        // The stars and the favourite icon are drawn from the entry before any click is wired.
        updateStar(phraseEntry.getStar());
        updateRemindUI();

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 plays the bundled asset "mp3/<name>.m4a" built from getMp3. Any other
                // type plays the cached file that playSoundSd finds.
                if (phraseEntry.getType() == 0) {
                    playSoundFromAsset("mp3/" + phraseEntry.getMp3() + ".m4a");
                } else {
                    playSoundSd();
                }
            }
        });

        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        // show the translate button only when the entry allows it
        if (phraseEntry.isShowTranslate()) {
            fragment.findViewById(R.id.img_translate).setVisibility(View.VISIBLE);
        } else {
            fragment.findViewById(R.id.img_translate).setVisibility(View.GONE);
        }

        // The listener is set even when the button is hidden. It passes the title to
        // Util.translate with the language code "ja".
        fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.translate(getActivity(), phraseEntry.getTitle(), "ja");
            }
        });

        return fragment;
    }

    /**
     * Lights the first star-count images and clears the rest, so 3 turns stars 1 to 3 on and stars
     * 4 and 5 off. 0, negative values and anything above 5 turn all five off.
     */
    public void updateStar(int star) {
        // views are not created yet when called before onCreateView
        if (imgStar1 == null) {
            return;
        }
        switch (star) {
            case 1:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }
    }

    private void addFav() {
        // Toggles the remind flag on the entry and mirrors it in BookMarkDB: clearing the flag
        // removes the stored entry and setting it adds one. The icon is then redrawn from the new
        // flag.
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());

        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind , Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful , Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * One MediaPlayer is reused, and reset puts it back to idle so a new source can be set. On any
     * failure the player is released and dropped, so the next call builds a new one.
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

    public void playSoundSd() {
        // Looks up the entry's mp3 name in the "awabe.learningjapanese/mp3/vocab" cache folder. A
        // null result means there is nothing to play, and the method returns quietly.
        File mp3File = UtilStorage.getCacheFile(getActivity(), "awabe.learningjapanese" + File.separator + "mp3/vocab", phraseEntry.getMp3());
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
                // The stream can be closed because the player already holds the descriptor.
                // Failures are silent, and the player is kept.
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
