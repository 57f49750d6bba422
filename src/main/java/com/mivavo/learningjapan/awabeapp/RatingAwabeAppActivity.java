/*
 * Shows a rating prompt in the general alert layout. Rate stores the rated flag, opens this app's
 * market page and closes the screen. Later only closes it.
 */
package com.mivavo.learningjapan.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mivavo.learningjapan.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Asks for a rating: rate opens this app's market page and is remembered, later just closes.
 */
public class RatingAwabeAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_general);
		((TextView) findViewById(R.id.tv_message)).setText(R.string.rate_message);
		TextView tvRate = findViewById(R.id.tv_ok);
		tvRate.setText(R.string.btn_rate);
		tvRate.setOnClickListener(v -> {
			// The flag is stored before the market is opened.
			ReferenceControl.setRatedApp(this, true);
			UtilFunction.gotoAppMarket(this, getPackageName());
			finish();
		});
		((TextView) findViewById(R.id.tv_cancel)).setText(R.string.btn_later);
		// Later leaves the rated flag as it was.
		findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
	}
}
