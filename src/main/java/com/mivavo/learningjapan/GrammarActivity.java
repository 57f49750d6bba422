/*
 * Sets up the grammar screen's header, with a back button and a dictionary icon that opens the
 * combo translator. The main area is then filled with a lesson list fragment created for the
 * grammar type.
 */
package com.mivavo.learningjapan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.fragment.LessonListFragment;

import mivavo.lib.common.UtilFunction;

/**
 * Lists the grammar lessons.
 */
public class GrammarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grammar);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_grammar);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		// The icon is made visible here before it gets its click listener, so the header shows it
		// on this screen.
		findViewById(R.id.img_dictionary).setVisibility(View.VISIBLE);
		findViewById(R.id.img_dictionary).setOnClickListener(v -> UtilFunction.startComboTranslate(GrammarActivity.this));
		// The fragment is replaced, not added, so the container holds one lesson list. No check on
		// savedInstanceState is made, so on recreation a fresh fragment is committed over any
		// restored one.
		getFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, LessonListFragment.newInstance(Def.TYPE_FRAGMENT_GRAMMAR))
				.commit();
	}
}
