/*
 * Opens the cached app database read-only on a background thread. It lists every app row except
 * this app's own package, ordered by _id, and posts the resulting list to the caller's handler on
 * the main thread. A missing file or a read error still posts a list, which may be empty or hold
 * the rows read so far.
 */
package com.mivavo.learningjapan.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.learningjapan.R;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the maker's app list, leaving out this app, from the database HomeActivity downloaded,
 * on a background thread; the answer goes to the handler. No database gives an empty list.
 */
public class AwabeAppController extends AsyncTask<Void, Void, Object> {
	private final Context context;
	private final Handler handler;
	/**
	 * Only its message id is used: it is copied into the result and becomes the reply's what.
	 */
	private final WebserviceMess reqMessage;

	public AwabeAppController(Context context, Handler handler, WebserviceMess reqMessage) {
		this.context = context;
		this.handler = handler;
		this.reqMessage = reqMessage;
	}

	@Override
	protected Object doInBackground(Void... params) {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());
		ArrayList<AppEntry> apps = new ArrayList<>();
		// The list is attached before any reading, so every exit path returns a result that has a
		// list.
		result.setData(apps);
		File file = UtilStorage.getCacheFile(context, "com.awabe", context.getString(R.string.sdcard_awabe_db_new));
		if (file == null)
			return result;
		// try-with-resources closes the cursor and then the database. The ? binds this app's
		// package name, so the query leaves that app out.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			 Cursor cursor = db.rawQuery("SELECT package, name, description FROM app WHERE package <> ? ORDER BY _id",
					 new String[]{context.getPackageName()})) {
			while (cursor.moveToNext()) {
				AppEntry app = new AppEntry();
				app.setStrpackage(cursor.getString(0));
				app.setName(cursor.getString(1));
				app.setDescription(cursor.getString(2));
				apps.add(app);
			}
		} catch (Exception e) {
		}
		// Reached after a failed read too, so the handler always gets a reply.
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// onPostExecute runs on the main thread, and the message is sent to the caller's handler.
		Message message = handler.obtainMessage(reqMessage.getMessId());
		message.obj = result;
		message.sendToTarget();
	}
}
