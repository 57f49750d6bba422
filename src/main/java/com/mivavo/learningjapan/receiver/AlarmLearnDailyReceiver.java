/*
 * Broadcast receiver for the daily learning alarm. On each broadcast it posts a notification that
 * opens HomeActivity. The static notify method builds any such notification: it makes sure the
 * channel exists, wraps the intent in a PendingIntent and posts it under the given id.
 */
package com.mivavo.learningjapan.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mivavo.learningjapan.HomeActivity;
import com.mivavo.learningjapan.R;

/**
 * The daily reminder to learn: a notification that opens the app.
 */
public class AlarmLearnDailyReceiver extends BroadcastReceiver {
	/**
	 * One channel id is shared by every notification notify posts.
	 */
	public static final String CHANNEL_ID = "reminder";
	/**
	 * This id is both the notification id and the PendingIntent request code, so each daily post
	 * replaces the last one.
	 */
	public static final int NOTIFICATION_DAILY = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		notify(context, NOTIFICATION_DAILY, context.getString(R.string.app_name),
				context.getString(R.string.notify_learn_daily), new Intent(context, HomeActivity.class));
	}

	/**
	 * Posts a notification whose tap starts open.
	 */
	static void notify(Context context, int id, String title, String text, Intent open) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from API 26 on. Creating an existing channel again is allowed and only
		// updates its name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// NEW_TASK is needed because the intent is started outside any activity. CLEAR_TOP clears
		// whatever sits above an existing instance.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_IMMUTABLE is required from API 31 on. UPDATE_CURRENT makes a PendingIntent with the
		// same id take the new intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel removes the notification when it is tapped.
		manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_star_on)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build());
	}
}
