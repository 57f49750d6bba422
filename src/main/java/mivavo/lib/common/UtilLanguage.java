package mivavo.lib.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app language: the one chosen in Settings, else the device's.
 */
public class UtilLanguage {
	public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
	/**
	 * The translation columns the database holds.
	 */
	public static final String[] LANGUAGES_DB = {"en", "vi"};

	public static String getLanguageCode(Context context) {
		String code = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, null);
		if (code == null) {
			code = Locale.getDefault().getLanguage();
		}
		return code;
	}

	public static void setLanguageCode(Context context, String code) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, code).apply();
	}

	/**
	 * The translation column for the app language, English when the database has none for it.
	 */
	public static String getLangCodeForDb(Context context) {
		String code = getLanguageCode(context);
		for (String lang : LANGUAGES_DB) {
			if (lang.equals(code)) {
				return code;
			}
		}
		return "en";
	}

	public static boolean isVietnamese(Context context) {
		return "vi".equals(getLanguageCode(context));
	}

	/**
	 * Applies the app language to the resources, so strings load in it.
	 */
	public static void updateLanguage(Context context) {
		Locale locale = new Locale(getLanguageCode(context));
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
