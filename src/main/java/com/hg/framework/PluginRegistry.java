/*
 * Static hub that forwards activity events to plugin listeners. Activity results are routed by
 * request code to one listener each, while lifecycle and key events go to every registered
 * listener in registration order. Request codes come from a counter starting at 1000, so each
 * registerActivityResultListener call gets a new code.
 */
package com.hg.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginRegistry {
	/**
	 * Next request code to hand out; getAndAdd gives each caller a distinct value even across
	 * threads.
	 */
	private static AtomicInteger activityResultCode = new AtomicInteger(1000);

	private static HashMap<Integer, IActivityResultListener> activityResultListeners = new HashMap<Integer, IActivityResultListener>();

	private static ArrayList<IActivityLifecycleListener> activityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();

	private static ArrayList<IKeyListener> keyListeners = new ArrayList<IKeyListener>();

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A code with no registered listener is ignored, and each code maps to at most one
		// listener.
		IActivityResultListener listener = activityResultListeners.get(requestCode);
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void onCreate() {
		// The count is taken once before the loop, so listeners added during the loop are not
		// called this time.
		int n = activityLifecycleListeners.size();
		for (int i = 0; i < n; ++i) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
			listener.onCreate(); 
		}
	}

	public static void onDestroy() {
		int n = activityLifecycleListeners.size();
		for (int i = 0; i < n; ++i) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
			listener.onDestroy();
		}
	}
	
	/**
	 * Every key listener is called even after one reports the key as handled; the result is true
	 * if any of them did.
	 */
	public static boolean onKeyEvent(int keyCode) {
		boolean handled = false;
		int n = keyListeners.size();
		for (int i = 0; i < n; ++i) {
			IKeyListener listener = keyListeners.get(i);
			if (listener.onKeyPressed(keyCode)) {
				handled = true;
			}
		}
		return handled;
	}
	
	public static void onPause() {
		int n = activityLifecycleListeners.size();
		for (int i = 0; i < n; ++i) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
			listener.onPause();
		}
	}
	
	public static void onRestart() {
		int n = activityLifecycleListeners.size();
		for (int i = 0; i < n; ++i) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
			listener.onRestart();
		}
	}
	
	public static void onResume() {
		int n = activityLifecycleListeners.size();
		for (int i = 0; i < n; ++i) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
			listener.onResume();
		}
	}
	
	public static void onStart() {
		int n = activityLifecycleListeners.size();
		for (int i = 0; i < n; ++i) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
			listener.onStart();
		}
	}
	
	public static void onStop() {
		int n = activityLifecycleListeners.size();
		for (int i = 0; i < n; ++i) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
			listener.onStop();
		}
	}

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// The contains check keeps a listener from being added twice, so it is notified once per
		// event.
		if (!activityLifecycleListeners.contains(listener)) {
			activityLifecycleListeners.add(listener);
		}
	}

	/**
	 * Null returns 0 and registers nothing. Otherwise the first call returns 1000, the next 1001,
	 * and so on.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		if (listener != null) {
			int requestCode = activityResultCode.getAndAdd(1);
			activityResultListeners.put(requestCode, listener);
			return requestCode;
		}
		return 0;
	}

	public static void registerKeyListener(IKeyListener listener) {
		if (!keyListeners.contains(listener)) {
			keyListeners.add(listener);
		}
	}
	
	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		activityLifecycleListeners.remove(listener);
	}
	
	/**
	 * Frees the code's slot; the counter is not rewound, so the code is not handed out again.
	 */
	public static void unregisterActivityResultListener(int requestCode) {
		activityResultListeners.remove(requestCode);
	}
	
	public static void unregisterKeyListener(IKeyListener listener) {
		keyListeners.remove(listener);
	}
}
