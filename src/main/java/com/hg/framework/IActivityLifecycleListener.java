package com.hg.framework;

/**
 * Receives the game activity's lifecycle events from PluginRegistry.
 */
public interface IActivityLifecycleListener {
	void onCreate();

	void onDestroy();

	void onPause();

	void onRestart();

	void onResume();

	void onStart();

	void onStop();
}
