/*
 * Keeps ReadingAdapter's title-and-translation rows and overrides only getDetailIntent, so a tap
 * opens LessonDetailActivity with the tapped entry.
 */
package com.mivavo.learningjapan.adapter;

import android.app.Activity;
import android.content.Intent;

import com.mivavo.learningjapan.LessonDetailActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * Lesson rows; a tap opens the lesson's page.
 */
public class LessonAdapter extends ReadingAdapter {

	public LessonAdapter(Activity context, ArrayList<GeneralEntry> entries) {
		super(context, entries);
	}

	@Override
	protected Intent getDetailIntent(GeneralEntry entry) {
		Intent intent = new Intent(mContext, LessonDetailActivity.class);
		// The key is EXTRA_LESSON_ENTRY, not the read key the base class uses.
		intent.putExtra(Def.EXTRA_LESSON_ENTRY, entry);
		return intent;
	}
}
