package com.hg.framework;

import java.util.ArrayList;

/**
 * This class helps sending JNI callbacks to native code.
 * <p>Use the static {@link #fireNativeCallback(int, int, String, String[], byte[])}
 * method to fire a callback. An object implementing
 * {@link INativeMessageReceiver} will be notified and will call the native
 * function.
 * @see com.hg.framework.INativeMessageReceiver
 */
public class NativeMessageHandler {

	/** The receiver used to call back native functions */
	private static INativeMessageReceiver sNativeMessageReceiverJNI = null;

	/**
	 * Sends a native callback to the receiver.
	 * @param callbackObject The native callback object to call. If this is 0, nothing will happen.
	 * @param method The native callback method ID.
	 * @param moduleIdentifier The module identifier.
	 */
	public static void fireNativeCallback(int callbackObject, int method, String moduleIdentifier) {
		fireNativeCallback(callbackObject, method, moduleIdentifier, null, null);
	}

	/**
	 * Sends a native callback to the receiver.
	 * @param callbackObject The native callback object to call. If this is 0, nothing will happen.
	 * @param method The native callback method ID.
	 * @param moduleIdentifier The module identifier.
	 * @param stringData Additional strings to be transmitted to native code.
	 */
	public static void fireNativeCallback(int callbackObject, int method, String moduleIdentifier,
			String[] stringData) {
		fireNativeCallback(callbackObject, method, moduleIdentifier, stringData, null);
	}
	
	/**
	 * Sends a native callback to the receiver.
	 * @param callbackObject The native callback object to call. If this is 0, nothing will happen.
	 * @param method The native callback method ID.
	 * @param moduleIdentifier The module identifier.
	 * @param stringData Additional strings to be transmitted to native code.
	 * @param binaryData Additional binary data to be transmitted to native code.
	 */
	public static void fireNativeCallback(int callbackObject, int method, String moduleIdentifier,
			String[] stringData, byte[] binaryData) {
		// 0 means no native target. For any other value, a receiver must already be registered.
		if (callbackObject == 0) return;

		ArrayList<String> stringList = null;
		if (stringData != null) {
			// Arrays are passed on as lists. A null array stays null rather than becoming an empty
			// list.
			stringList = new ArrayList<String>(stringData.length);
			for (int i = 0; i < stringData.length; i++) {
				stringList.add(stringData[i]);
			}
		}
		
		ArrayList<byte[]> binaryList = null;
		if (binaryData != null) {
			// The binary data is passed on as a one-element list.
			binaryList = new ArrayList<byte[]>(1);
			binaryList.add(binaryData);
		}
		
		sNativeMessageReceiverJNI.onNativeMessageReceived(callbackObject, method, moduleIdentifier,
				stringList, binaryList);
	}

	/**
	 * Sets a native callback receiver.
	 * <p>A class must be registered.
	 * @param receiver The receiver to be used to call back native functions
	 */
	static public void registerMessageReceiver(INativeMessageReceiver receiver) {
		// Replaces any earlier receiver; only one is held.
		sNativeMessageReceiverJNI = receiver;
	}
}
