/*
 * Reads one GeneralEntry from the intent and fills the header, transcript and translation views
 * with it. The transcript text is also handed to Util.touchTranslate, so a tap on a sentence can
 * be translated.
 */
package com.mivavo.learningjapan;

import android.os.Bundle;
import android.widget.TextView;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.common.Util;
import com.mivavo.learningjapan.entry.GeneralEntry;

/**
 * One reading or idiom: its title, its transcript, where a tapped sentence is translated, and its
 * translation.
 */
public class ReadDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_detail);
		// The entry has to be sent under EXTRA_READ_ENTRY, as ReadingAdapter does, because every
		// line below dereferences it.
		GeneralEntry entry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_READ_ENTRY);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.tv_title)).setText(entry.getTitle());
		TextView tvTranscript = findViewById(R.id.tv_transcript);
		tvTranscript.setText(entry.getTranscript());
		// It gets the same string that was just set as the view's text, so what it works on
		// matches what the view shows.
		Util.touchTranslate(this, tvTranscript, entry.getTranscript());
		((TextView) findViewById(R.id.tv_translate)).setText(entry.getTranslate());
	}
}
