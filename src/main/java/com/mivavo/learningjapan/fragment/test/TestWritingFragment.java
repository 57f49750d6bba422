/*
 * Tests handwriting of one piece of a phrase. The title is split into words on spaces, or into
 * single characters when it has none, and one piece is picked at random as the target. All pieces
 * are shown in a flex row with the target highlighted, and the HandWriteView is given the target
 * text. Check asks that view whether the drawing matches. A match recolours the target, scores
 * correct and moves on after two seconds; a miss clears the drawing and scores incorrect. Skip
 * moves on with an incorrect score.
 */
package com.mivavo.learningjapan.fragment.test;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivavo.dialog.InternetDialog;
import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.TestActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.writing.HandWriteView;
import com.mivavo.writing.OnHandWriteListener;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import mivavo.lib.common.UtilFunction;
import com.mivavo.learningjapan.common.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TestWritingFragment extends BaseFragment {
	@BindView(R.id.list_correct) FlexboxLayout lCorrect;
	@BindView(R.id.handwriting) HandWriteView handWriteView;
	@BindView(R.id.btnCheck) TextView btnCheck;
	@BindView(R.id.btnSkip) TextView btnSkip;
	@BindView(R.id.tvMean) TextView tvMean;
	@BindView(R.id.btnVoice) ImageView btnVoice;

	private GeneralEntry	phraseEntry;

	/**
	 * The title's pieces. Each piece's index is also the id of its TextView in lCorrect.
	 */
	private List<String>	listDataCorrect;
	Animation				animation;
	/**
	 * indexWordWrite is the index of the piece the user must write.
	 */
	private int				countInCorrect = 0, indexWordWrite = 0, pos;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_test_write, container, false);
		setUnBinder(ButterKnife.bind(this, rootView));
		return rootView;
	}

	public static TestWritingFragment newInstance(GeneralEntry phrase) {
		TestWritingFragment fragment = new TestWritingFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", phrase);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The entry is read here rather than in onCreate: first from the arguments, then from saved
	 * state if there is one.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			phraseEntry = (GeneralEntry) data.getSerializable("EXTRA_PHRASE_ENTRY");
		}
		if (savedInstanceState != null){
			phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
		}
		lCorrect.setFlexDirection(FlexDirection.ROW);
		// When isOnline reports false a dialog is shown, but the question is still set up below.
		if (!UtilFunction.isOnline(getActivity())) {
			InternetDialog internetDialog = new InternetDialog(getActivity());
			internetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			internetDialog.show();
		}

		if (phraseEntry != null) {
			playSound("mp3/" + phraseEntry.getMp3() + ".m4a");
			initWord();
			tvMean.setText(phraseEntry.getTranslate());
		}

		btnVoice.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				playSound("mp3/" + phraseEntry.getMp3() + ".m4a");
			}
		});
		// Skip moves on and records an incorrect score without checking the drawing.
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
				((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			}
		});

		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (handWriteView.checkResultTests()) {
					writeFinish();
				} else {
					// A failed check clears the drawing so the user can try the same piece again.
					// Each failed try costs an incorrect score.
					playincorrect();
					handWriteView.refreshView();
					Toast.makeText(getActivity(), getString(R.string.write_false), Toast.LENGTH_SHORT).show();
					((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
				}
			}
		});
	}

	/**
	 * Example: a title with a space, such as "ab cd", gives the pieces ab and cd; a title without
	 * a space is split into single characters. A random index picks the target, and if that piece
	 * is empty the last index is used instead. Empty pieces get no view.
	 */
	private void initWord() {
		if (phraseEntry.getTitle().contains(" ")){
			listDataCorrect = new ArrayList<>(Arrays.asList(phraseEntry.getTitle().split(" ")));
		}
		else{
			listDataCorrect = new ArrayList<>(Arrays.asList(phraseEntry.getTitle().split("")));
		}
		indexWordWrite = Util.random(0, listDataCorrect.size() - 1);
		if (TextUtils.isEmpty(listDataCorrect.get(indexWordWrite))){
			indexWordWrite = listDataCorrect.size() - 1;
		}
		handWriteView.setTextResult(listDataCorrect.get(indexWordWrite));
		handWriteView.setOnHandWriteListener(new OnHandWriteListener() {
			@Override public void onDone() {
			}

			@Override public void onButtonClicked(int buttonCode) {
			}
		});
		pos = 0;
		int count = listDataCorrect.size();
		for (int i = 0; i < count; i++) {
			if (!TextUtils.isEmpty(listDataCorrect.get(i))) {
				createListWord(i, listDataCorrect.get(i), lCorrect);
			}
		}
	}

	void writeFinish() {
		// Finds the target view by its id, which createListWord set to the piece's index. If no
		// view has that id, nothing happens and no score is given.
		TextView tvNow = lCorrect.findViewById(indexWordWrite);
		if (tvNow != null) {
			tvNow.setTextColor(Color.parseColor("#7AC70C"));
			// one pass scores once: Check waits for the next question
			btnCheck.setEnabled(false);
			playCorrect();
			((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
			// The next question is requested after 2000 ms, and only if the fragment is still
			// attached.
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					if (isAdded()) {
						((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
					}
				}
			}, 2000);
		}
	}

	/**
	 * Builds the TextView for one piece, with its id set to the piece's index. The target piece
	 * gets larger text, its own background and colour, and a scale animation when tapped. Every
	 * piece gets a margin from the _2sdp dimension on each side.
	 */
	private void createListWord(final int id, String textShow, FlexboxLayout flexboxLayout) {
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_animation_scale);
		TextView tvWord = new TextView(getActivity());
		tvWord.setId(id);
		tvWord.setTextSize(18);
		tvWord.setText(textShow);
		if (indexWordWrite == id) {
			tvWord.setBackgroundResource(R.drawable.background_word_write);
			tvWord.setTextSize(28);
			tvWord.setTextColor(Color.parseColor("#D33131"));
			tvWord.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					v.startAnimation(animation);
				}
			});
		}
		int h_5 = getResources().getDimensionPixelSize(R.dimen._5sdp);
		int w_5 = getResources().getDimensionPixelSize(R.dimen._5sdp);
		int w_2_5 = getResources().getDimensionPixelSize(R.dimen._5sdp);
		int margin = getResources().getDimensionPixelSize(R.dimen._2sdp);
		if (textShow.length() > 1) {
			tvWord.setPadding(w_5, h_5, w_5, h_5);
		} else {
			tvWord.setPadding(w_2_5, h_5, w_2_5, h_5);
		}
		LinearLayout.LayoutParams relImgParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		relImgParam.setMargins(margin, margin, margin, margin);
		tvWord.setLayoutParams(relImgParam);
		flexboxLayout.addView(tvWord);
	}
}
