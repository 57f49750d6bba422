package com.mivavo.learningjapan.voice;

/**
 * Callbacks of a voice recognizer, all on the main thread.
 */
public interface VoiceRecognitionListener {
	void onStartOfSpeech();

	void onReadyForSpeech();

	void onSpeeching(double rmsdB);

	/**
	 * similarity is that of the best recognised text to the expected one, from 0 to 1.
	 */
	void onResultOfSpeech(double similarity, String result);

	void onErrorOfSpeech(String error);
}
