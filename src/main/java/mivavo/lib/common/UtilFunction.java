/*
 * Static helpers that activities call directly. They cover network and installed-app checks;
 * intents to open apps, the store page, sharing and email feedback; fade-ins; hiding the keyboard;
 * screen-shape checks; a notice dialog; a blocking sleep; and two screen launches. They keep no
 * state, and each call works only on the context or activity passed in.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;

import com.mivavo.learningjapan.TestActivity;
import com.mivavo.learningjapan.VoiceTranslateActivity;
import com.mivavo.library.R;

public class UtilFunction {

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAppInstall(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details; all that matters is whether the lookup
			// throws.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is not installed, or has no launcher activity, gives a null intent, and
		// the call then does nothing.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the app's page in the market app, or on the market's web site when there is none.
	 */
	public static void gotoAppMarket(Context context, String packageName) {
		try {
			// The market: scheme works only when a store app is installed. Without one,
			// startActivity throws ActivityNotFoundException and the web page opens instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static void share(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser also uses the subject as its title.
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public static void sendFeedback(Activity activity, String subject, String email) {
		// A mailto: URI limits the chooser to email apps and fills in the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public static void fadeInView(View view, long duration) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void fadein(Activity activity, int viewId, long duration) {
		fadeInView(activity.findViewById(viewId), duration);
	}

	public static void closeKeyboard(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the token of the window that holds the view, so the view must be attached.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Context context) {
		// Masks out the size class and counts large and extra-large screens as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Tells the user that speech input needs the Google app.
	 */
	public static void showEnableGoogle(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.enable_google)
				.setPositiveButton(R.string.btn_ok, null)
				.show();
	}

	public static void sleep(long millis) {
		try {
			// Blocks the calling thread. An interrupt ends the wait early and is otherwise
			// ignored.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static void startComboTranslate(Activity activity) {
		activity.startActivity(new Intent(activity, VoiceTranslateActivity.class));
	}

	public static void startJapaneseWriting(Activity activity) {
		activity.startActivity(new Intent(activity, TestActivity.class));
	}
}
