package com.hg.framework;

/**
 * Sends the banner ads' callbacks to native code.
 */
public class AdManager
{
	/**
	 * The ordinal is the callback method id on the native side, so the order must not change.
	 */
	public enum CallbackMethods
	{
		CALLBACK_ON_PRESS_REMOVE_AD_BUTTON
	}

	/**
	 * Stays 0 until configure is called, and NativeMessageHandler drops callbacks for 0.
	 */
	private static int sCallbackObject = 0;

	public static void configure(int callbackObject)
	{
		sCallbackObject = callbackObject;
	}

	public static void fireOnPressRemoveAdButton(String id)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_PRESS_REMOVE_AD_BUTTON.ordinal(), id);
	}
}
