/*
 * Sets up two input directions, Japanese and the app language, each with an edit text and a
 * microphone button. Pressing search in a field, or getting a speech result, sends the text to
 * Util.translate with the language codes for that direction. The direction constant is also the
 * speech request code, so onActivityResult knows which field to fill and how to translate.
 */
package com.mivavo.learningjapan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.common.Util;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;

import java.util.ArrayList;

/**
 * Translates typed or spoken text from Japanese into the app language, or back.
 */
public class VoiceTranslateActivity extends BaseActivity {
	/**
	 * These two values are both the direction and the request code for startActivityForResult.
	 */
	private static final int SPEECH_JAPANESE = 1;
	private static final int SPEECH_NATIVE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_translate);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_voice_translate);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		initDirection(R.id.edt_japanese, R.id.img_micro_japanese, SPEECH_JAPANESE);
		initDirection(R.id.edt_native, R.id.img_micro_native, SPEECH_NATIVE);
	}

	/**
	 * Wires one field and its microphone to the same direction. The lambdas capture direction, so
	 * each pair stays separate.
	 */
	private void initDirection(int editId, int microId, final int direction) {
		final EditText editText = findViewById(editId);
		editText.setOnEditorActionListener((tv, actionId, event) -> {
			// Only the search action with non-blank text is handled. Returning false leaves every
			// other editor action to the system.
			if (actionId != EditorInfo.IME_ACTION_SEARCH || tv.getText().toString().trim().isEmpty())
				return false;
			translate(direction, tv.getText().toString().trim());
			return true;
		});
		findViewById(microId).setOnClickListener(v -> {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// Sets the recognizer language to the learning language for the Japanese field and to
			// the app language for the native field.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getLanguage(direction));
			// Asks for one result only; onActivityResult reads just the first result anyway.
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			try {
				startActivityForResult(intent, direction);
			} catch (ActivityNotFoundException e) {
				// This runs when no activity can handle speech recognition.
				UtilFunction.showEnableGoogle(this);
			}
		});
	}

	private String getLanguage(int direction) {
		return direction == SPEECH_JAPANESE ? Def.LANG_CODE_LEARNING : UtilLanguage.getLanguageCode(this);
	}

	/**
	 * Japanese text uses the overload that takes only the learning language code. Native text
	 * passes the app language code and then the learning language code.
	 */
	private void translate(int direction, String text) {
		if (direction == SPEECH_JAPANESE)
			Util.translate(this, text, Def.LANG_CODE_LEARNING);
		else
			Util.translate(this, text, UtilLanguage.getLanguageCode(this), Def.LANG_CODE_LEARNING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed recognition leaves both fields as they were.
		if (resultCode != RESULT_OK || data == null)
			return;
		ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (texts == null || texts.isEmpty())
			return;
		((EditText) findViewById(requestCode == SPEECH_JAPANESE ? R.id.edt_japanese : R.id.edt_native)).setText(texts.get(0));
		translate(requestCode, texts.get(0));
	}
}
