/*
 * Runs SpeechRecognizer sessions in Japanese with no dialog and turns their callbacks into
 * VoiceRecognitionListener calls. listen stores the expected text, creates the recognizer once,
 * reuses it afterwards and starts a session. onResults scores each candidate against that stored
 * text with similarity and reports the best one. stop cancels whatever session is running.
 */
package com.mivavo.learningjapan.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Listens for Japanese through the system's speech service without its dialog, and scores what
 * it heard against the expected text.
 */
public class NoPopupVoiceRecognizer extends BaseVoiceRecognizer implements RecognitionListener {
	private final Activity activity;
	private final VoiceRecognitionListener listener;
	private SpeechRecognizer recognizer;
	/**
	 * Read by onResults, so listen must set it before results arrive.
	 */
	private String expected = "";

	public NoPopupVoiceRecognizer(Activity activity, VoiceRecognitionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void listen(String expected) {
		this.expected = expected;
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
			recognizer.setRecognitionListener(this);
		} else {
			// Cancelling the reused recognizer drops a session still running, so its results are
			// not scored against the new expected text.
			recognizer.cancel();
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "ja");
		// Up to five candidates can come back, and onResults chooses among them.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
		recognizer.startListening(intent);
		// Called right after the request is sent, before onReadyForSpeech reports that the service
		// is listening.
		listener.onStartOfSpeech();
	}

	public void stop() {
		if (recognizer != null) {
			recognizer.cancel();
		}
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		listener.onReadyForSpeech();
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		listener.onSpeeching(rmsdB);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
		// The listener gets the service's numeric error code as text, for example ERROR 7.
		listener.onErrorOfSpeech("ERROR " + error);
	}

	/**
	 * Reports the recognised text closest to the expected one.
	 */
	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		double best = 0;
		String bestText = "";
		if (texts != null) {
			for (String text : texts) {
				double value = similarity(expected, text);
				// The empty check makes the first candidate win even when it scores 0, and a tie
				// keeps the earlier candidate. With no candidates, the report is a score of 0 and
				// an empty text.
				if (value > best || bestText.isEmpty()) {
					best = value;
					bestText = text;
				}
			}
		}
		listener.onResultOfSpeech(best, bestText);
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
