/*
 * Keeps more-games backends in a static map keyed by module identifier, each built by reflection
 * from a class name in create. displayMoreGames, init and dispose look up the backend and run its
 * method on the UI thread. fireOnPlayButtonClicked forwards to NativeMessageHandler with the
 * callback object set by configure; while that object is 0, NativeMessageHandler drops the
 * callback.
 */
package com.hg.framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class MoreGamesManager {

	private static HashMap<String, MoreGamesBackend> sBackends;

	private static int sCallbackObject;

	public static enum CallbackMethods {
		CALLBACK_ON_PLAY_BUTTON_CLICKED
	};

	static {
		sBackends = new HashMap<String, MoreGamesBackend>();
		sCallbackObject = 0;
	}

	public static void configure(int callbackObject) {
		sCallbackObject = callbackObject;
	}

	/**
	 * Registering a second backend under the same identifier replaces the first. false means the
	 * class could not be built.
	 */
	public static boolean create(final String moduleIdentifier,
			final String moduleClass,
			final HashMap<String, String> backendOptions) {
		MoreGamesBackend backend = createBackend(moduleIdentifier, moduleClass,
				backendOptions);
		if (backend != null) {
			sBackends.put(moduleIdentifier, backend);
			return true;
		}
		return false;
	}

	private static MoreGamesBackend createBackend(
			final String moduleIdentifier, final String moduleClass,
			final HashMap<String, String> moduleProperties) {
		MoreGamesBackend backend = null;
		@SuppressWarnings("rawtypes")
		Class clazz = null;
		try {
			clazz = Class.forName(moduleClass);
			@SuppressWarnings("unchecked")
			Constructor<MoreGamesBackend> c = clazz.getConstructor(String.class, HashMap.class);
			backend = c.newInstance(moduleIdentifier, moduleProperties);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return backend;
	}

	/**
	 * Shows a MoreGamesActivity to the user.
	 * <p>You must call {@link #init(String)} beforehand.
	 * @param moduleIdentifier 		An arbitrary name for this object, used as identifier.
	 */
	public static void displayMoreGames(final String moduleIdentifier) {
		final MoreGamesBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// The call is posted to the UI thread, so this returns before displayMoreGames runs;
			// unknown identifiers are ignored.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.displayMoreGames();
				}
			});
		}
	}

	/**
	 * Disposes resources of the specified module.
	 * @param moduleIdentifier 		An arbitrary name for this object, used as identifier.
	 */
	public static void dispose(final String moduleIdentifier) {
		// The backend leaves the map at once, so later calls with this identifier are ignored even
		// before its dispose runs.
		final MoreGamesBackend backend = sBackends.remove(moduleIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.dispose();
				}
			});
		}
	}

	public static void fireOnPlayButtonClicked(String moduleIdentifier) {
		// The method ID is the ordinal of CALLBACK_ON_PLAY_BUTTON_CLICKED, which is 0.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackMethods.CALLBACK_ON_PLAY_BUTTON_CLICKED.ordinal(),
				moduleIdentifier);
	}

	/**
	 * Initializes the specified module.
	 * @param moduleIdentifier 		An arbitrary name for this object, used as identifier.
	 */
	public static void init(final String moduleIdentifier) {
		final MoreGamesBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.init();
				}
			});
		}
	}
}
