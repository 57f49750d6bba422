/*
 * Builds a title-less alert from the shared general alert layout, filled with the no-connection
 * message. The layout's cancel button is hidden, so OK, which only dismisses the dialog, is the
 * single button left.
 */
package com.mivavo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivavo.learningjapan.R;

/**
 * Tells the user that there is no connection, with an OK button.
 */
public class InternetDialog extends Dialog {
	public InternetDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert_general);
		((TextView) findViewById(R.id.tv_message)).setText(R.string.no_internet_connect);
		// The layout carries both buttons, and hiding cancel leaves OK as the one choice shown.
		findViewById(R.id.tv_cancel).setVisibility(View.GONE);
		findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
