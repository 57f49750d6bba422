/*
 * Loads the stored language and reminder interval into two spinners when the screen opens. Save
 * writes both values back, re-arms the favourite-word alarm, applies the language and restarts
 * Home on a cleared stack.
 */
package com.mivavo.learningjapan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Util;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.controler.ReferenceControl;

import java.util.Arrays;

/**
 * Settings: the app language and how often a favourite phrase is recalled.
 */
public class SettingActivity extends BaseActivity {
	Spinner spLanguage, spInterval;
	/**
	 * Reminder interval values from the resource array; a spinner position is used directly as an
	 * index into it, so the entries are expected in the same order.
	 */
	int[] intervals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_setting);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		spLanguage = findViewById(R.id.sp_language);
		spInterval = findViewById(R.id.sp_interval);
		intervals = getResources().getIntArray(R.array.reminder_interval_values);
		// The language spinner is selected by the stored code's index in LANGUAGES_DB, and save
		// reads it back the same way, so the spinner entries follow that array's order.
		spLanguage.setSelection(Arrays.asList(UtilLanguage.LANGUAGES_DB).indexOf(UtilLanguage.getLangCodeForDb(this)));
		// Selects each position whose value equals the stored interval. With no match the spinner
		// keeps its default, and with duplicate values the last match wins.
		for (int i = 0; i < intervals.length; i++) {
			if (intervals[i] == ReferenceControl.getIntervalHaftHourReminder(this))
				spInterval.setSelection(i);
		}
		findViewById(R.id.btn_save).setOnClickListener(v -> save());
	}

	/**
	 * Stores both choices, re-arms the reminder with the new interval and starts Home again in the
	 * new language.
	 */
	private void save() {
		UtilLanguage.setLanguageCode(this, UtilLanguage.LANGUAGES_DB[spLanguage.getSelectedItemPosition()]);
		// Stored before the alarm is set on the next line, so the alarm is armed with the new
		// interval.
		ReferenceControl.setIntervalHaftHourReminder(this, intervals[spInterval.getSelectedItemPosition()]);
		Util.setAlarmLearnWordFav(this);
		UtilLanguage.updateLanguage(this);
		// CLEAR_TOP with NEW_TASK clears the activities above Home so the screens are built again.
		// The finish() after it removes this screen as well.
		startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}
}
