/*
 * Holds ad backends by string id, creating each by reflection from a class name, and bridges them
 * with the native game code. Calls coming in (init, request, show, dispose) look up the backend
 * and post the work to the UI thread, so they return before it runs. Backends report back through
 * the static fire methods, which send the configured callback object, the CallbackMethods ordinal
 * as the method id, the ad id and optional string arguments to NativeMessageHandler. configure
 * must run before any backend fires; until then the callback object is 0.
 */
package com.hg.framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class InterstitialManager
{
	/**
	 * Error values that are passed to the native side to signal a failed ad request
	 */
	public enum InterstitialErrors
	{
		/**
		 * The native side gets the ordinal, so order is the contract: NETWORK is 0, NO_FILL 1,
		 * INVALID_REQUEST 2, UNKNOWN 3.
		 */
		INTERSTITIAL_ERROR_NETWORK,
		INTERSTITIAL_ERROR_NO_FILL,
		INTERSTITIAL_ERROR_INVALID_REQUEST, 
		INTERSTITIAL_ERROR_UNKNOWN
	};

	/**
	 * Callbacks the java side wants to send to the Core gamecode
	 */
	public enum CallbackMethods
	{
		/**
		 * Ordinals are the native method ids, from DEFAULT_INTERSTITIAL_RECEIVED = 0 through
		 * LEAVE_APPLICATION = 6; reordering changes what native code receives.
		 */
		CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED, 
		CALLBACK_REWARDED_INTERSTITIAL_RECEIVED, 
		CALLBACK_REWARDED_INTERSTITIAL_FINISHED, 
		CALLBACK_FAILED_INTERSTITIAL, 
		CALLBACK_PRESENT_INTERSTITIAL, 
		CALLBACK_DISMISS_INTERSTITIAL, 
		CALLBACK_LEAVE_APPLICATION
	}

	// all created interstitial backends by id
	private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();
	private static int sCallbackObject = 0;

	/**
	 * Sets the native callback object that receives the interstitial callbacks.
	 */
	public static void configure(int callbackObject)
	{
		sCallbackObject = callbackObject;
	}

	public static boolean create(String id, String backendClass, HashMap<String, String> backendData)
	{
		// Returns false on any reflection failure. A success under an id already in use replaces
		// the old backend in the map without disposing it.
		InterstitialBackend lBackend = createBackend(id, backendClass, backendData);
		if (lBackend != null)
		{
			sBackends.put(id, lBackend);
			return true;
		}
		else
		{
			return false;
		}
	}

	private static InterstitialBackend createBackend(String id, String className, HashMap<String, String> backendData)
	{
		try
		{
			Class<?> c = Class.forName(className);
			// getConstructor finds only a public constructor taking exactly (String, HashMap). A
			// constructor that throws surfaces as InvocationTargetException. A class that is not
			// an InterstitialBackend raises ClassCastException, which none of these catches
			// handle.
			Constructor<?> cons = c.getConstructor(String.class, HashMap.class);
			return (InterstitialBackend) cons.newInstance(id, backendData);
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static void dispose(String id)
	{
		// remove the instance from the list
		final InterstitialBackend backend = sBackends.remove(id);
		if (backend != null)
		{
			// Backend methods run on the UI thread; this call does not wait for them.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.dispose();
				}
			});
		}
	}

	public static void fireOnPresentInterstitial(String id)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal(), id);
	}

	public static void fireOnLeaveApplication(String id)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(), id);
	}

	public static void fireOnInterstitialDismissed(String id)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal(), id);
	}

	public static void fireOnFailedToReceiveInterstitial(String id, InterstitialErrors errorCode)
	{
		// The error travels as its ordinal in text, e.g. NO_FILL becomes "1".
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal(), id, new String[] { String.valueOf(errorCode.ordinal()) });
	}

	public static void fireOnRewardedInterstitialFinished(String id, int rewardAmount)

	{
		// A reward of 0 or less produces no callback at all.
		if (rewardAmount > 0)
		{
			NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal(), id, new String[] { String.valueOf(rewardAmount) });
		}
	}

	public static void fireOnInterstitialReceived(String id)

	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal(), id);
	}

	public static void fireOnRewardedInterstitialReceived(String id, int rewardAmount)

	{
		// Unlike the finished callback, the reward amount here is forwarded whatever its value.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), id, new String[] { String.valueOf(rewardAmount) });
	}

	public static void init(String id)
	{
		final InterstitialBackend lBackend = sBackends.get(id);

		if (lBackend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lBackend.init();
				}
			});
		}
	}

	public static boolean isInterstitialReady(String id)
	{
		// Runs on the calling thread, not the UI thread, and reports false for an unknown id.
		InterstitialBackend lBackend = sBackends.get(id);

		if (lBackend != null)
		{
			return lBackend.isInterstitialReady();
		}
		else
		{
			return false;
		}
	}

	public static void requestInterstitial(String id)
	{
		final InterstitialBackend lBackend = sBackends.get(id);

		if (lBackend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lBackend.requestInterstitial();
				}
			});
		}
	}

	public static void showInterstitial(String id)
	{
		final InterstitialBackend lBackend = sBackends.get(id);

		if (lBackend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lBackend.showInterstitial();
				}
			});
		}
	}
}
