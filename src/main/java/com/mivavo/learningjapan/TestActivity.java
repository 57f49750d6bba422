/*
 * Loads every phrase with ServerDataController and then shows one TestWritingFragment per
 * question, sliding each new one in over the last. The fragment reports back through nextQuestion,
 * skipQuestion and updateScore, which share the phrase list, the current index and the score on
 * this activity.
 */
package com.mivavo.learningjapan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.common.Util;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.fragment.test.TestWritingFragment;

import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

/**
 * The writing test: one random phrase after another, with a running score.
 */
public class TestActivity extends BaseActivity {
	/**
	 * Replaced by the loader's list when the phrases arrive, and it may be null if the reply
	 * carries no data.
	 */
	ArrayList<GeneralEntry> data = new ArrayList<>();
	/**
	 * Set to -1 before any question is shown, so the first draw has no current phrase to avoid.
	 */
	int indexCurrent = -1;
	int score = 0;
	TextView tvScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_writing);
		tvScore = findViewById(R.id.tv_score);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		// Draws the starting score text; a change of 0 leaves the score at zero.
		updateScore(0);
		new ServerDataController(this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				WebserviceMess mess = (WebserviceMess) msg.obj;
				data = (ArrayList<GeneralEntry>) mess.getData();
				nextQuestion();
				return false;
			}
		}), Def.MESS_ID_GET_ALL_LIST_PHRASE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows another phrase than the current one.
	 */
	public void nextQuestion() {
		// With fewer than two phrases no different one can be chosen, so nothing is shown. A
		// finishing activity gets no new fragment.
		if (data == null || data.size() < 2 || isFinishing())
			return;
		// For example, with 5 phrases and current index 2, the new index falls in 0..4 and, per
		// the method's contract, differs from 2.
		indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
		// commitAllowingStateLoss lets the commit go through when it is called from the loader's
		// callback after the state has been saved.
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out)
				.replace(R.id.main_fragment, TestWritingFragment.newInstance(data.get(indexCurrent)), "fragment")
				.commitAllowingStateLoss();
	}

	public void skipQuestion() {
		nextQuestion();
	}

	/**
	 * Adds the change, which may be negative, to the running total and redraws it through the
	 * score format string.
	 */
	public void updateScore(int change) {
		score += change;
		tvScore.setText(getString(R.string.score, score));
	}
}
