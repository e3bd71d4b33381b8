package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * Static access to the game's Activity for the plugins: option parsing, logging, display metrics,
 * an overlay for views and opening URLs.
 */
public class FrameworkWrapper {
	private static final String TAG = "HGFramework";

	private static Activity sActivity = null;

	/** Laid over the activity's content on the first addView, so RelativeLayout rules hold. */
	private static RelativeLayout sOverlay = null;

	/**
	 * The game hands in its Activity here before it uses any plugin.
	 */
	public static void setActivity(Activity activity) {
		sActivity = activity;
		sOverlay = null;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	/**
	 * Returns the option's value as a boolean, or defaultValue when the key is missing.
	 */
	public static boolean getBooleanProperty(String key, HashMap<String, String> options, boolean defaultValue) {
		String value = options.get(key);
		return (value != null) ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	/**
	 * Returns the option's value, or defaultValue when the key is missing.
	 */
	public static String getStringProperty(String key, HashMap<String, String> options, String defaultValue) {
		String value = options.get(key);
		return (value != null) ? value : defaultValue;
	}

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Describes the running thread, for the debug logs.
	 */
	public static String getThreadInfo() {
		Thread t = Thread.currentThread();
		return t.getName() + " (id " + t.getId() + ")";
	}

	public static DisplayMetrics getDisplayMetrics() {
		return sActivity.getResources().getDisplayMetrics();
	}

	public static void addView(View view) {
		if (sOverlay == null) {
			sOverlay = new RelativeLayout(sActivity);
			sActivity.addContentView(sOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		sOverlay.addView(view);
	}

	public static void removeView(View view) {
		if (sOverlay != null) {
			sOverlay.removeView(view);
		}
	}

	/**
	 * Opens the URL in an outside app.
	 */
	public static void openURL(String url) {
		sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getPackageName() {
		return sActivity.getPackageName();
	}
}
