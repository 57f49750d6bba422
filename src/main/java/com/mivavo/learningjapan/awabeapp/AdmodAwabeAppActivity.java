package com.mivavo.learningjapan.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mivavo.learningjapan.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Promotes one of the maker's apps once: install opens its market page, close just closes.
 */
public class AdmodAwabeAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_general);
		final AppEntry app = (AppEntry) getIntent().getSerializableExtra("EXTRA_APP_ENTRY");
		// counted under its package name, so the promo screens pass over it from now on
		ReferenceControl.setIntValue(this, app.getStrpackage(), ReferenceControl.getIntValue(this, app.getStrpackage()) + 1);
		ReferenceControl.increaseNumAdsApp(this);
		((TextView) findViewById(R.id.tv_message)).setText(app.getName() + "\n\n" + app.getDescription());
		TextView tvInstall = findViewById(R.id.tv_ok);
		tvInstall.setText(R.string.btn_install);
		tvInstall.setOnClickListener(v -> {
			UtilFunction.gotoAppMarket(this, app.getStrpackage());
			finish();
		});
		((TextView) findViewById(R.id.tv_cancel)).setText(R.string.btn_close);
		findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
	}
}
