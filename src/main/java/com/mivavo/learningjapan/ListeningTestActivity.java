/*
 * Runs a listening quiz over a list of phrase entries, each question showing one asked entry plus
 * two others in a ListeningPhraseFragment. The list arrives either as an intent extra or, when a
 * category id is given, from a ServerDataController task whose reply reaches the handler field.
 * That handler stores the list, marks bookmarks through BookMarkDB and shows the first question.
 * The first question uses a fade transition and later questions from nextQuestion use a slide.
 */
package com.mivavo.learningjapan;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.mivavo.learningjapan.fragment.ListeningPhraseFragment;

import mivavo.lib.common.UtilFunction;
import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class ListeningTestActivity extends BaseActivity {

    /**
     * Index into data of the entry being asked; starts at the intent position and is passed back
     * into Util.getRandomIndex each time a question is chosen.
     */
    int indexCurrent = 0;
    /**
     * Indexes of the two other entries given to the fragment with the asked one; these starting
     * values are always overwritten before they are read.
     */
    int ran2 = 1, ran3 = 2;
    /**
     * -1 means the list is taken from the intent and no server request is made.
     */
    int categoryId = -1;
    ListeningPhraseFragment curentFragment;
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_phrase);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListeningTestActivity.this.finish();
            }
        });
        findViewById(R.id.img_hand_right).setVisibility(View.GONE);
        findViewById(R.id.img_hand_left).setVisibility(View.GONE);
        initAds(true, true, false);
        // With a category id the first question waits for the server reply in the handler;
        // otherwise the container fades in and the question is built at once from the intent list,
        // which may be null and is then skipped.
        if (categoryId != -1)
            getData();
        else {
            UtilFunction.fadein(ListeningTestActivity.this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }

    /**
     * Builds the first question and shows it with a fade transition.
     */
    public void initSpeakPhrase() {
        if (data == null || data.size() == 0) return;
        // All three indexes go straight into data.get, so every value Util.getRandomIndex returns
        // must lie within 0 and data.size() - 1; ran3 also receives ran2.
        indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran3 = Util.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
        changeFragment(curentFragment);
    }

    /**
     * Chooses entries the same way as initSpeakPhrase and differs only in using the slide
     * transition.
     */
    public void nextQuestion() {
        if (data == null || data.size() == 0) return;
        indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran3 = Util.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
        changeFragment(curentFragment, true);
    }

    /**
     * Runs with the server reply; a null reply leaves the screen empty, otherwise the received
     * list replaces data before the first question is built.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess obj = (WebserviceMess) ms.obj;
            if (obj == null) return false;
            data = (ArrayList<GeneralEntry>) obj.getData();
            BookMarkDB bookMarkDB = new BookMarkDB(ListeningTestActivity.this);
            bookMarkDB.setBookmark(data);
            UtilFunction.fadein(ListeningTestActivity.this, R.id.main_fragment, 500);
            initSpeakPhrase();
            return false;
        }
    });

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_PHRASE_OF_TOPIC);
        mess.setData(categoryId);
        ServerDataController task = new ServerDataController(this, handler, mess);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Any exception from commit is ignored, and the previous fragment then stays on screen.
     */
    protected void changeFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            transaction.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * When isNext is true the new question slides in from the right and the old one leaves to the
     * left; the false branch reverses the direction and is not used by the code here.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (isNext)
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        else
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        transaction.replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            transaction.commit();
        } catch (Exception ex) {
        }
    }
}
