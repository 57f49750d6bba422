/*
 * Reads and writes named values in one private SharedPreferences file: a count of shown promos, a
 * rated flag, a speaker-error flag, the reminder interval and a pro flag. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background. A read right after a
 * write therefore sees the new value.
 */
package mivavo.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and counters.
 */
public class ReferenceControl {
	private static final String PREFS = "ReferenceControl";
	private static final String KEY_NUM_ADS_APP = "KEY_NUM_ADS_APP";
	private static final String KEY_RATED_APP = "KEY_RATED_APP";
	private static final String KEY_SPEAKER_ERROR = "KEY_SPEAKER_ERROR";
	private static final String KEY_INTERVAL_REMINDER = "KEY_INTERVAL_REMINDER";
	private static final String KEY_PRO_ACTIVE = "KEY_PRO_ACTIVE";
	/**
	 * Favourite reminders come every 4 x 15 minutes unless Settings says otherwise.
	 */
	public static final int DEFAULT_INTERVAL_REMINDER = 4;

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getIntValue(Context context, String key) {
		// A key that was never written reads as 0.
		return get(context).getInt(key, 0);
	}

	public static void setIntValue(Context context, String key, int value) {
		get(context).edit().putInt(key, value).apply();
	}

	/**
	 * How many times a promo of another app has been shown.
	 */
	public static int getNumAdsApp(Context context) {
		return getIntValue(context, KEY_NUM_ADS_APP);
	}

	public static void increaseNumAdsApp(Context context) {
		// Counts up by one per call; on a fresh install, three calls leave 3.
		setIntValue(context, KEY_NUM_ADS_APP, getNumAdsApp(context) + 1);
	}

	public static boolean isRatedApp(Context context) {
		return get(context).getBoolean(KEY_RATED_APP, false);
	}

	public static void setRatedApp(Context context, boolean rated) {
		get(context).edit().putBoolean(KEY_RATED_APP, rated).apply();
	}

	public static boolean isSpeakerError(Context context) {
		return get(context).getBoolean(KEY_SPEAKER_ERROR, false);
	}

	public static void setSpeakerError(Context context, boolean error) {
		get(context).edit().putBoolean(KEY_SPEAKER_ERROR, error).apply();
	}

	/**
	 * The favourite-reminder interval in 15-minute units.
	 */
	public static int getIntervalHaftHourReminder(Context context) {
		// Until Settings stores a value, the default 4 applies. A stored 2 means a reminder every
		// 30 minutes.
		return get(context).getInt(KEY_INTERVAL_REMINDER, DEFAULT_INTERVAL_REMINDER);
	}

	public static void setIntervalHaftHourReminder(Context context, int interval) {
		get(context).edit().putInt(KEY_INTERVAL_REMINDER, interval).apply();
	}

	/**
	 * Read only: this build has no purchase, so nothing sets it.
	 */
	public static boolean isProActive(Context context) {
		// A key that was never stored reads as false.
		return get(context).getBoolean(KEY_PRO_ACTIVE, false);
	}
}
