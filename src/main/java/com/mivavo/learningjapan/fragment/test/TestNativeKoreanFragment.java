/*
 * Shows one multiple-choice question: the entry's translation is the prompt, and its title is
 * hidden among three other entries' titles in four tappable options, with the correct one in a
 * random slot. A tap compares the tapped option's text with the title. A wrong tap reports an
 * incorrect score and leaves the question open. The first correct tap reports a correct score,
 * reveals the pinyin, highlights the right option and asks TestActivity for the next question two
 * seconds later. The four entries come in through newInstance arguments and are kept across
 * recreation through instance state, read in onCreate before onCreateView uses them.
 */
package com.mivavo.learningjapan.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.TestActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.entry.GeneralEntry;

import com.mivavo.learningjapan.common.Util;

import java.util.Objects;

public class TestNativeKoreanFragment extends BaseFragment implements View.OnClickListener {

	private View fragment;

	/**
	 * The entry being asked about: its translation is the prompt and its title is the correct
	 * option. ran2Entry to ran4Entry give the three wrong options, in that order.
	 */
	private GeneralEntry	currenPhraseEntry;
	private GeneralEntry	ran2Entry;
	private GeneralEntry	ran3Entry;
	private GeneralEntry	ran4Entry;
	private TextView		tvTranslate, tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvPinyin;
	private CircleButton	cbPlaySound;

	/**
	 * user true answer else false ;
	 */
	boolean isCorrect = false;

	/**
	 * Packs the question entry and three distractor entries under fixed keys. onCreate and
	 * onSaveInstanceState reuse the same keys, so the system can recreate the fragment without a
	 * custom constructor.
	 */
	public static TestNativeKoreanFragment newInstance(GeneralEntry currentPhrase, GeneralEntry ran2, GeneralEntry ran3, GeneralEntry ran4) {
		TestNativeKoreanFragment fragment = new TestNativeKoreanFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", currentPhrase);
		args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2);
		args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3);
		args.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			currenPhraseEntry = (GeneralEntry) data.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) data.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) data.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) data.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
		}
		// Read after the arguments, so whenever a saved state exists its entries replace the ones
		// from the arguments.
		if (savedInstanceState != null) {
			currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
		outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
		outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
		outState.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_native_korean, container, false);
		cbPlaySound = fragment.findViewById(R.id.ic_speak);
		tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
		tvPinyin = fragment.findViewById(R.id.tvyinpin);
		tvTranslate = fragment.findViewById(R.id.tv_translate);
		// The audio path is built from the entry's mp3 name: a name x gives mp3/x.m4a.
		// currenPhraseEntry is read at tap time.
		cbPlaySound.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
			}
		});
		tvAnswer1.setOnClickListener(this);
		tvAnswer2.setOnClickListener(this);
		tvAnswer3.setOnClickListener(this);
		tvAnswer4.setOnClickListener(this);
		initQuestion();
		return fragment;
	}

	/**
	 * Resets the card to its unanswered look by clearing the pinyin and putting all four
	 * backgrounds back to the selector, then places the titles. It returns early once the fragment
	 * is detached.
	 */
	public void initQuestion() {
		if (!isAdded()) {
			return;
		}
		tvPinyin.setText("");
		tvTranslate.setText(currenPhraseEntry.getTranslate());
		tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		// put the correct answer at a random position
		int random_answer = Util.random(0, 3);
		// Example: a result of 2 puts the correct title in option 3, while ran2, ran3 and ran4
		// fill options 1, 2 and 4. Every case keeps the distractors in that order.
		switch (random_answer) {
			case 0:
				tvAnswer1.setText(currenPhraseEntry.getTitle());
				tvAnswer2.setText(ran2Entry.getTitle());
				tvAnswer3.setText(ran3Entry.getTitle());
				tvAnswer4.setText(ran4Entry.getTitle());
				break;
			case 1:
				tvAnswer1.setText(ran2Entry.getTitle());
				tvAnswer2.setText(currenPhraseEntry.getTitle());
				tvAnswer3.setText(ran3Entry.getTitle());
				tvAnswer4.setText(ran4Entry.getTitle());
				break;
			case 2:
				tvAnswer1.setText(ran2Entry.getTitle());
				tvAnswer2.setText(ran3Entry.getTitle());
				tvAnswer3.setText(currenPhraseEntry.getTitle());
				tvAnswer4.setText(ran4Entry.getTitle());
				break;
			case 3:
				tvAnswer1.setText(ran2Entry.getTitle());
				tvAnswer2.setText(ran3Entry.getTitle());
				tvAnswer3.setText(ran4Entry.getTitle());
				tvAnswer4.setText(currenPhraseEntry.getTitle());
				break;
		}
	}

	/**
	 * Each option passes on its displayed text, not its position, so next judges the tap only by
	 * comparing text with the title.
	 */
	@Override public void onClick(View v) {
		if (!isAdded()) {
			return;
		}
		switch (v.getId()) {
			case R.id.tv_answer1: {
				next(tvAnswer1.getText().toString());
				break;
			}
			case R.id.tv_answer2: {
				next(tvAnswer2.getText().toString());
				break;
			}
			case R.id.tv_answer3: {
				next(tvAnswer3.getText().toString());
				break;
			}
			case R.id.tv_answer4: {
				next(tvAnswer4.getText().toString());
				break;
			}
		}

	}

	/**
	 * Returns true only for the correct title. A wrong answer costs a score but keeps the question
	 * open for another try. A null answer is scored wrong and also reveals the answer and
	 * advances. Because of isCorrect, only the first correct tap scores and schedules the next
	 * question; later taps during the delay return true without scoring.
	 */
	private boolean next(String answer) {
		if (!isAdded()) {
			return false;
		}
		if (answer == null) {
			playincorrect();
			((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			initNewQuestion();
			return false;
		}
		if (!answer.equals(currenPhraseEntry.getTitle())) {
			playincorrect();
			((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			return false;
		} else {
			if (!isCorrect) {
				((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
				playCorrect();
				initNewQuestion();
			}
			this.isCorrect = true;
			return true;
		}
	}

	/**
	 * Reveals the answer by showing the pinyin and marking the first option whose text equals the
	 * title. It falls back to option 4 when none of options 1 to 3 match.
	 */
	private void initNewQuestion() {
		tvPinyin.setText(currenPhraseEntry.getPinyin());
		if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle())) {
			tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle())) {
			tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer3.getText().equals(currenPhraseEntry.getTitle())) {
			tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
		} else {
			tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
		}
		// After 2000 ms the activity is asked for the next question. The isAdded check skips this
		// if the fragment was removed during the wait.
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				if (isAdded()){
					((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
				}
			}
		}, 2000);
	}
}
