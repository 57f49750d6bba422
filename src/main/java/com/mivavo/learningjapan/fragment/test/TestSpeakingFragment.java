/*
 * Shows a phrase for speaking practice: its title, its pinyin, its translation when that is not
 * empty, and five star images that updateStar fills from a rating given by the caller. A Skip
 * control asks TestActivity to skip the question. The entry comes through newInstance arguments
 * and is kept across recreation in instance state; onCreate reads it before onCreateView puts it
 * on screen.
 */
package com.mivavo.learningjapan.fragment.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.TestActivity;
import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.Objects;

public class TestSpeakingFragment extends BaseFragment {

	private View fragment;

	private GeneralEntry	phraseEntry;
	private TextView		tvEnglish, tvTranslate, tvPinyin;

	/**
	 * Five star images, left to right, that updateStar switches between the on and off drawables.
	 */
	private ImageView	imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;

	public static TestSpeakingFragment newInstance(GeneralEntry phraseEntry) {
		TestSpeakingFragment fragment = new TestSpeakingFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the entry from the arguments, then from saved state if there is one. A recreated
	 * fragment therefore keeps the entry that onSaveInstanceState stored under the same key.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			phraseEntry = (GeneralEntry) data.getSerializable("EXTRA_PHRASE_ENTRY");
		}
		if (savedInstanceState != null){
			phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_speaking, container, false);
		tvEnglish = fragment.findViewById(R.id.tvenglish);
		tvPinyin = fragment.findViewById(R.id.tvyinpin);
		tvTranslate = fragment.findViewById(R.id.tvtranslate);
		imgStar1 = fragment.findViewById(R.id.img_star1);
		imgStar2 = fragment.findViewById(R.id.img_star2);
		imgStar3 = fragment.findViewById(R.id.img_star3);
		imgStar4 = fragment.findViewById(R.id.img_star4);
		imgStar5 = fragment.findViewById(R.id.img_star5);
		tvEnglish.setText(phraseEntry.getTitle());
		tvPinyin.setText(phraseEntry.getPinyin());
		// An empty translation hides the view entirely instead of leaving a blank line.
		if (phraseEntry.getTranslate().equals("")){
			tvTranslate.setVisibility(View.GONE);
		}else{
			tvTranslate.setText(phraseEntry.getTranslate());
		}
		// Skip asks TestActivity to skip the question. The isAdded check avoids the call once the
		// fragment is no longer attached.
		fragment.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (isAdded()){
					((TestActivity) Objects.requireNonNull(getActivity())).skipQuestion();
				}
			}
		});
		return fragment;
	}

	/**
	 * Lights the first starsNumber stars and turns the rest off, so 3 gives on, on, on, off, off.
	 * Any value outside 1 to 5, including 0 and negatives, turns all five off.
	 */
	@Override public void updateStar(int starsNumber) {
		// The star fields stay null until onCreateView has bound them, so a call that early
		// changes nothing.
		if (imgStar1 == null){
			return;
		}
		switch (starsNumber){
			case 5:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_on);
				imgStar3.setImageResource(R.drawable.ic_star_on);
				imgStar4.setImageResource(R.drawable.ic_star_on);
				imgStar5.setImageResource(R.drawable.ic_star_on);
				break;
			case 4:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_on);
				imgStar3.setImageResource(R.drawable.ic_star_on);
				imgStar4.setImageResource(R.drawable.ic_star_on);
				imgStar5.setImageResource(R.drawable.ic_star_off);
						break;
			case 3:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_on);
				imgStar3.setImageResource(R.drawable.ic_star_on);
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
			case 1:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_off);
				imgStar3.setImageResource(R.drawable.ic_star_off);
				imgStar4.setImageResource(R.drawable.ic_star_off);
				imgStar5.setImageResource(R.drawable.ic_star_off);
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
}
