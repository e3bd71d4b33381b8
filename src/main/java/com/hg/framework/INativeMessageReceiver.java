package com.hg.framework;

import java.util.ArrayList;

/**
 * Implemented by the game to pass the callbacks of NativeMessageHandler on to native code.
 */
public interface INativeMessageReceiver {
	void onNativeMessageReceived(int callbackObject, int method, String moduleIdentifier,
			ArrayList<String> stringData, ArrayList<byte[]> binaryData);
}
