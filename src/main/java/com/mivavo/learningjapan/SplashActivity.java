/*
 * On launch it applies the saved language, shows the splash layout and starts a
 * ServerDataController check of the database on the thread pool. The controller's reply comes back
 * through a handler. On success it opens Home and closes the splash; on a storage failure it shows
 * a message and stays on the splash.
 */
package com.mivavo.learningjapan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;

import mivavo.lib.common.UtilDialog;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

/**
 * The launcher: copies the phrase database from the assets on the first start, then opens Home.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It runs before setContentView, so the splash layout is inflated after the language is
		// applied.
		UtilLanguage.updateLanguage(this);
		setContentView(R.layout.activity_splash);
		// The handler is made in onCreate on the main thread, so the callback's dialog and
		// activity calls run there.
		new ServerDataController(this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				WebserviceMess mess = (WebserviceMess) msg.obj;
				// With no storage space the message is shown and Home is not started, so the user
				// stays on the splash.
				if (mess.getErrorCode() == Def.RST_CODE_FAIL_SDCARD) {
					UtilDialog.showMessage(SplashActivity.this, getString(R.string.no_space_storage));
					return false;
				}
				startActivity(new Intent(SplashActivity.this, HomeActivity.class));
				finish();
				return false;
			}
		}), Def.MESS_ID_CHECK_DB_ON_START_UP).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
