/*
 * Shows one phrase passed in the launching intent and rates the user's spoken pronunciation of it
 * from 1 to 5 stars. onCreate loads the entry, sets its remind flag, saves it through BookMarkDB
 * and shows it in a PracticePhraseFragment. A tap on the speaker either starts the in-app
 * recognizer after the speaker animation, through handlerStartVoice, or opens the system
 * speech-recognition screen when ReferenceControl reports a speaker error. Both paths compare the
 * recognized text with getNameSpeech(), turn the best similarity into stars, save the entry again
 * and update the fragment. The recognizer callbacks share countSpeech, levelsoundBefore and
 * isSuccessVoice.
 */
package com.mivavo.learningjapan;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.fragment.PracticePhraseFragment;
import com.mivavo.learningjapan.voice.BaseVoiceRecognizer;
import com.mivavo.learningjapan.voice.NoPopupVoiceRecognizer;
import com.mivavo.learningjapan.voice.Speaker;
import com.mivavo.learningjapan.voice.VoiceRecognitionListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilToast;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class SearchDetailActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to pick out the result of the system recognizer
	 * started by startSpeakerGoogle.
	 */
	final private int              SPEECH_RECOGNITION_CODE = 1111;
	private InterstitialAd         interstitial;
	GeneralEntry                   phraseCurrentEntry      = new GeneralEntry();
	PracticePhraseFragment         curentFragment;

	Speaker                        speaker;
	NoPopupVoiceRecognizer         voice;
	/**
	 * Last level sent to the speaker view; onSpeeching steps away from it, and onStartOfSpeech
	 * resets it to -2.5.
	 */
	double                         levelsoundBefore        = -2.5;
	/**
	 * Retries after recognition errors; it is reset to 0 before each start, after a result and on
	 * a manual stop.
	 */
	int                            countSpeech             = 0;
	int                            categoryId              = -1;
	/**
	 * Becomes true on the first level report from onSpeeching, which the five-second check in
	 * onStartOfSpeech reads.
	 */
	boolean                        isSuccessVoice          = false;
	/**
	 * Built on the main thread, so a delayed message runs startVoice on the UI thread, unless the
	 * screen has been closed meanwhile.
	 */
	final Handler                  handlerStartVoice       = new Handler(new Handler.Callback() {

		                                                           @Override
		                                                           public boolean handleMessage(Message msg) {
			                                                           if (isFinishing()) return false;
			                                                           // Clearing the counter gives each new listening
			                                                           // session its full set of retries.
			                                                           countSpeech = 0;
			                                                           startVoice();
			                                                           return false;
		                                                           }
	                                                           });

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_phrase);
		// Replaces the field's initial empty entry; when the extra is missing, onCreate returns
		// before any listener, fragment or bookmark is set up.
		phraseCurrentEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_PHRASE_ENTRY");
		if (phraseCurrentEntry == null)
			return;
		phraseCurrentEntry.setRemind(true);
		speaker = new Speaker(this, findViewById(R.id.fr_speaker));
		speaker.setColorDefault(0xFFf44336);
		speaker.show();

		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		findViewById(R.id.img_hand_right).setVisibility(View.GONE);
		findViewById(R.id.img_hand_left).setVisibility(View.GONE);
		findViewById(R.id.fr_speaker).setOnClickListener((v) -> {
			// Checks run in order: audio permission, then network, then the speaker-error flag;
			// each failing check returns without listening, so the user must tap again, for
			// example after granting the permission.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
				return;
			}
			if (!UtilFunction.isOnline(this)) {
				UtilToast.showMessage(R.string.no_internet_connect, this);
				return;
			}
			if (ReferenceControl.isSpeakerError(this)) {
				startSpeakerGoogle();
				return;
			}
			// With no session running the tap starts one; while the speaker is voicing, the same
			// tap stops it below.
			if (!speaker.isVoicing() || voice == null) {
				speaker.moveUp(500);
				// start listening once the speaker animation has finished
				handlerStartVoice.sendEmptyMessageDelayed(0, 500);

				return;
			}
			speaker.stop();
			speaker.moveDown(Def.DUR_MEDIUM);
			voice.stop();
			countSpeech = 0;
		});
		initAds(true, true, true);
		initSpeakPhrase();
		BookMarkDB storage = new BookMarkDB(getApplicationContext());
		// The opened phrase is saved on every visit, with its remind flag already set.
		storage.addBookmarkEntry(phraseCurrentEntry);

	}

	private void initSpeakPhrase() {
		curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
		changeFragment(curentFragment);

	}

	protected void changeFragment(Fragment targertFragment) {

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Replaces whatever fragment is in the container, so only the current phrase is shown.
		transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.main_fragment, targertFragment, "fragment");
		try {
			// An exception from commit, such as after the state has been saved, is ignored and the
			// fragment change is dropped.
			transaction.commit();
		} catch (Exception e) {
		}

	}

	public void startVoice() {

		// The recognizer and its listener are built once and reused by later calls, which only
		// call listen again.
		if (voice == null) {
			voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {

				@Override
				public void onStartOfSpeech() {

					speaker.setVoicing(true);
					levelsoundBefore = -2.5f;
					speaker.update(levelsoundBefore);
					if (!isSuccessVoice) {
						// If no sound level has arrived five seconds after speech starts,
						// listening stops and the speaker-error flag is stored, so later taps use
						// the system recognizer instead.
						new Handler().postDelayed(() -> {
							if (!isSuccessVoice) {
								Toast.makeText(SearchDetailActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
								speaker.stop();
								speaker.moveDown(Def.DUR_MEDIUM);
								voice.stop();
								ReferenceControl.setSpeakerError(SearchDetailActivity.this, true);
							}

						}, 5000);
					}
				}

				@Override
				public void onReadyForSpeech() {
					// The prompt shows the entry's reading from getPinyin, while recognition is
					// matched against the title.
					Toast toast = Toast.makeText(SearchDetailActivity.this, getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getPinyin(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();

				}

				@Override
				public void onSpeeching(double levelSound) {
					isSuccessVoice = true;
					// Only the direction of change is kept: from -2.5, a level of 3 gives -1.6, a
					// further level of 1 gives -0.7 because 1 > -1.6, and a lower level would give
					// a value 0.4 below the previous one.
					if (levelSound > levelsoundBefore)
						levelSound = levelsoundBefore + 0.9;
					else
						levelSound = levelsoundBefore - 0.4;
					speaker.update(levelSound);
					levelsoundBefore = levelSound;

				}

				@Override
				public void onResultOfSpeech(double similit, String result) {
					int rating;
					// Thresholds are exclusive: 0.9 gives 5 stars, exactly 0.7 gives 3, and
					// exactly 0.3 gives 1.
					if (similit > 0.85) {
						rating = 5;
					} else if (similit > 0.7) {
						rating = 4;
					} else if (similit > 0.55) {
						rating = 3;
					} else if (similit > 0.3) {
						rating = 2;
					} else
						rating = 1;

					phraseCurrentEntry.setStar(rating);
					BookMarkDB storage = new BookMarkDB(SearchDetailActivity.this);
					storage.addBookmarkEntry(phraseCurrentEntry);
					Toast.makeText(SearchDetailActivity.this, rating + " star", Toast.LENGTH_SHORT).show();
					curentFragment.updateStar(rating);
					speaker.stop();
					speaker.moveDown(Def.DUR_MEDIUM);
					voice.stop();
					countSpeech = 0;
				}

				@Override
				public void onErrorOfSpeech(String codeError) {
					// Each error re-listens until countSpeech passes 3, so after four retries the
					// session stops; the toast and stop happen only if the speaker is still
					// voicing.
					if (countSpeech > 3) {
						if (speaker.isVoicing()) {
							Toast.makeText(SearchDetailActivity.this, codeError + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
							speaker.stop();
							speaker.moveDown(Def.DUR_MEDIUM);
							voice.stop();
						}
						return;
					}
					voice.listen(getNameSpeech());
					countSpeech++;

				}
			});
		}
		voice.listen(getNameSpeech());
	}

	private String getNameSpeech() {
		// Strips question marks, apostrophes, periods, commas and exclamation marks and trims, so
		// "Hello, world!" becomes "Hello world" and "it's" becomes "its".
		return phraseCurrentEntry.getTitle().trim().replace("?", "").replace("'", "").trim().replace(".", "").trim().trim().replace(",", "").trim().trim().replace("!", "").trim();
	}

	/**
	 * Fallback that hands recognition to the system speech activity in Japanese, asking for up to
	 * five candidates.
	 */
	private void startSpeakerGoogle() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n" + phraseCurrentEntry.getTitle().trim());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "ja");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		// Asks the recognizer to wait up to 20000 ms of silence before it treats the input as
		// complete.
		intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 20000);
		try {
			startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
		} catch (ActivityNotFoundException a) {
			// Reached when no activity on the device handles the speech-recognition intent.
			UtilFunction.showEnableGoogle(this);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEECH_RECOGNITION_CODE && resultCode == RESULT_OK && data != null) {
			ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Starting below any similarity means an empty candidate list leaves the rating at 1.
			double maxValue = -1;
			for (String item : list) {
				double v = BaseVoiceRecognizer.similarity(getNameSpeech(), item);
				if (v > maxValue) {
					maxValue = v;

				}
			}
			int rating;
			// Same star thresholds as onResultOfSpeech, applied to the best of the returned
			// candidates.
			if (maxValue > 0.85) {
				rating = 5;
			} else if (maxValue > 0.7) {
				rating = 4;
			} else if (maxValue > 0.55) {
				rating = 3;
			} else if (maxValue > 0.3) {
				rating = 2;
			} else
				rating = 1;
			phraseCurrentEntry.setStar(rating);
			BookMarkDB storage = new BookMarkDB(this);
			storage.addBookmarkEntry(phraseCurrentEntry);
			Toast.makeText(this, rating + " star", Toast.LENGTH_SHORT).show();
			curentFragment.updateStar(rating);

		}
	}

}
