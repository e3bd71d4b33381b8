/*
 * Shows the more-games content either straight from a web URL or from a zip archive unpacked into
 * the app cache, as chosen by the moregames.platform option. init gets a request code from
 * PluginRegistry. displayMoreGames starts MoreGamesActivity under that code, passing the URL and
 * screen size as extras. When that activity's result arrives, onActivityResult starts a cache
 * refresh on a background MoreGamesCacheUpdater thread and fires the play-button callback.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MoreGamesBackendRichMoreGames implements MoreGamesBackend, IActivityResultListener {

	protected final String mModuleIdentifier;

	/**
	 * Extra keys filled in by displayMoreGames: whether the content is a remote URL, the URL or
	 * cache path to load, and the display size in pixels.
	 */
	public static final String INTENT_EXTRA_LOAD_WITH_URL = "com.hg.moregames.extra.loadwithUrl";
	public static final String INTENT_EXTRA_WEBVIEW_URL = "com.hg.moregames.extra.url";
	public static final String INTENT_EXTRA_VIEW_WIDTH = "com.hg.moregames.extra.view.width";
	public static final String INTENT_EXTRA_VIEW_HEIGHT = "com.hg.moregames.extra.view.height";

	/** Directory used to cache the moregames locally. */
	private static final String CACHE_SUBDIR = "moregames";

	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "moregames.debug.logs";
	private static final String BACKEND_KEY_PLATFORM = "moregames.platform";

	/**
	 * True when the option was a full http or https URL that is loaded directly. False when
	 * mMoreGamesPlatform holds a zip URL whose unpacked copy is shown from the cache.
	 */
	private final boolean mLoadFromUrl;
	private final String mMoreGamesPlatform;
	private final boolean mEnableDebugLogs;

	/**
	 * Stays 0 until init runs; PluginRegistry hands out codes starting at 1000.
	 */
	private int mMoregamesActivityRequestCode; // used for Intent result

	public MoreGamesBackendRichMoreGames(final String moduleIdentifier,
			final HashMap<String, String> backendOptions) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(
				BACKEND_KEY_ENABLE_DEBUG_LOGS, backendOptions, false);

		/**
		 * read moregames.platform
		 */
		String platform = FrameworkWrapper.getStringProperty(
				BACKEND_KEY_PLATFORM, backendOptions, "android");
		if (platform.startsWith("http://") || platform
						.startsWith("https://")) {
			mLoadFromUrl = true;
		} else {
			platform = "https://more.example/" + platform + ".zip";
			mLoadFromUrl = false;
		}
		mMoreGamesPlatform = platform;

		// If required arguments were not specified, throw an error
		if (mMoreGamesPlatform == null) {
			StringBuffer message = new StringBuffer();
			message.append("MoreGamesBackendRichMoreGames(");
			message.append(mModuleIdentifier);
			message.append("): ctor()\n    ERROR creating the plugin");

			if (mMoreGamesPlatform == null) {
				message.append("\n    Missing moregames url, use ");
				message.append(BACKEND_KEY_PLATFORM);
				message.append(" to set the url");
			}
			FrameworkWrapper.logError(message.toString());

			throw new IllegalArgumentException(
					"Failed to create MoreGamesBackend-RichMoreGames module: "
							+ mModuleIdentifier);
		}
	}

	/**
	 * @return The {@link File} object pointing to the local directory for
	 *         moregames. Might be {@code null} if it can not be retrieved.
	 */
	private static File getMoreGamesCacheDir() {
		Activity a = FrameworkWrapper.getActivity();
		File cacheDir = a.getCacheDir();
		if (cacheDir != null) {
			try {
				// The canonical path is used because MoreGamesCacheUpdater compares canonical
				// entry paths against this directory's string form plus a separator. On
				// IOException the method falls through to null.
				return new File(cacheDir.getCanonicalPath(), CACHE_SUBDIR);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The cache counts as present only when the directory and its index.html both exist; the
	 * stored md5 file is not looked at here.
	 */
	private static boolean isCacheAvailable() {
		File dir = getMoreGamesCacheDir();
		if (dir == null || !dir.exists()) {
			return false;
		}
		File index = new File(dir, "index.html");
		if (!index.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Creates the Intent to display the HTML content, either from online or
	 * local cache.
	 * 
	 * @return A new {@link Intent} object configured for the activity.
	 */
	protected Intent createMoreGamesIntent() {
		// Protected, so a subclass can override it to start another activity; displayMoreGames
		// adds the extras to whatever Intent it returns.
		return new Intent(FrameworkWrapper.getActivity(),
				MoreGamesActivity.class);
	}
	@Override
	public void displayMoreGames() {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("MoreGamesBackendRichMoreGames(");
			message.append(mModuleIdentifier);
			message.append("): displayMoreGames()\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
		// In cache mode without an unpacked index.html, nothing is shown. A download starts in the
		// background and the callback fires at once, the same callback onActivityResult fires
		// after the activity closes.
		if (!mLoadFromUrl && !isCacheAvailable()) {
			updateMoreGamesCache();
			MoreGamesManager.fireOnPlayButtonClicked(mModuleIdentifier);
			return;
		}

		String url = mMoreGamesPlatform;
		if (!mLoadFromUrl) {
			// isCacheAvailable has just found this directory. Its path with a trailing slash is
			// passed on, so the activity gets the folder holding index.html.
			url = getMoreGamesCacheDir() + "/";
		}
		DisplayMetrics display = FrameworkWrapper.getDisplayMetrics();

		int width = display.widthPixels;
		int height = display.heightPixels;
		Intent moregamesIntent = createMoreGamesIntent();
		moregamesIntent.putExtra(INTENT_EXTRA_LOAD_WITH_URL, mLoadFromUrl);
		moregamesIntent.putExtra(INTENT_EXTRA_WEBVIEW_URL, url);
		moregamesIntent.putExtra(INTENT_EXTRA_VIEW_WIDTH, width);
		moregamesIntent.putExtra(INTENT_EXTRA_VIEW_HEIGHT, height);
		// Uses the request code from init. Without init the code is 0, which PluginRegistry never
		// hands out, so the result would not be routed back here.
		startMoreGamesActivity(moregamesIntent);
	}

	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("MoreGamesBackendRichMoreGames(");
			message.append(mModuleIdentifier);
			message.append("): dispose()\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
	}

	@Override
	public void init() {
		// register a request code for the moregames activity request and
		// register this instance to the plugin registry for onActivityResult
		// calls
		mMoregamesActivityRequestCode = PluginRegistry
				.registerActivityResultListener(this);
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("MoreGamesBackendRichMoreGames(");
			message.append(mModuleIdentifier);
			message.append("): init()\n");
			message.append("    URL: " + mMoreGamesPlatform + "\n");
			message.append("    Load URL: "
					+ (mLoadFromUrl ? "true" : "false") + "\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored. resultCode is not checked, so a cancelled
		// activity also leads to a refresh and the callback.
		if (requestCode == mMoregamesActivityRequestCode) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append("MoreGamesBackendRichMoreGames(): ");
				message.append("onActivityResult()\n");
				message.append("    Request Code: " + requestCode + "\n");
				message.append("    Result Code: " + resultCode + "\n");
				message.append("    Thread: ");
				message.append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(message.toString());
			}

			// The refresh runs on its own thread, so the callback fires before any download
			// finishes; a new archive is only shown on a later displayMoreGames.
			updateMoreGamesCache();
			MoreGamesManager.fireOnPlayButtonClicked(mModuleIdentifier);
			return;
		}
	}

	protected void startMoreGamesActivity(Intent moregamesIntent) {
		FrameworkWrapper.getActivity().startActivityForResult(moregamesIntent,
				mMoregamesActivityRequestCode);
	}

	/**
	 *  attempt a download of the moregames.
	 *  Compare the md5 to the existing
	 */
	protected void updateMoreGamesCache() {
		if (!mLoadFromUrl) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append("MoreGamesBackendRichMoreGames(): ");
				message.append("updateMoreGamesCache()\n");
				message.append("    Thread: ");
				message.append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(message.toString());
			}

			File cacheDir = getMoreGamesCacheDir();
			// With no cache directory there is nowhere to unpack, so no updater is started.
			if (cacheDir == null) {
				return;
			}

			MoreGamesCacheUpdater moreGamesCacheUpdater = new MoreGamesCacheUpdater(
					mModuleIdentifier, mEnableDebugLogs, mMoreGamesPlatform,
					cacheDir);
			// Each call creates and starts a new updater thread, so the caller is not blocked by
			// the download.
			moreGamesCacheUpdater.start();
		}
	}
}
