/*
 * Checks the static dispatch paths: from NativeMessageHandler to the registered receiver, and from
 * PluginRegistry to activity-result, lifecycle and key listeners. Receiver and Lifecycle record
 * what they hear as text, so a single assertEquals checks both content and order. GameTestBase
 * reuses Receiver.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistryTest {
	@Test
	public void nativeCallbackReachesReceiverAndObjectZeroIsDropped() {
		Receiver receiver = new Receiver();
		NativeMessageHandler.registerMessageReceiver(receiver);

		// Callback object 0 is the unconfigured value, so the message is dropped before it reaches
		// the receiver.
		NativeMessageHandler.fireNativeCallback(0, 1, "m");
		assertTrue(receiver.messages.isEmpty());

		byte[] data = { 1, 2 };
		// The string array arrives as a list, and the byte array arrives as a one-element list
		// holding that very array.
		NativeMessageHandler.fireNativeCallback(7, 3, "module", new String[] { "a", "b" }, data);
		assertEquals("7 3 module [a, b]", receiver.messages.get(0));
		assertEquals(1, receiver.binary.size());
		assertSame(data, receiver.binary.get(0));

		// With no payload, both lists arrive as null.
		NativeMessageHandler.fireNativeCallback(7, 4, "module");
		assertEquals("7 4 module null", receiver.messages.get(1));
		assertNull(receiver.binary);
	}

	@Test
	public void activityResultGoesOnlyToItsListener() {
		ArrayList<String> heard = new ArrayList<String>();
		// The returned int is the request code this listener answers to.
		int first = PluginRegistry.registerActivityResultListener((req, res, data) -> heard.add("first " + req + " " + res));
		int second = PluginRegistry.registerActivityResultListener((req, res, data) -> heard.add("second " + req));

		PluginRegistry.onActivityResult(second, 5, new Intent());
		PluginRegistry.unregisterActivityResultListener(first);
		// After unregistering, a result under the first code reaches no one, so only one entry is
		// heard.
		PluginRegistry.onActivityResult(first, 5, null);

		assertEquals(1, heard.size());
		assertEquals("second " + second, heard.get(0));
	}

	@Test
	public void lifecycleEventsReachEachListenerOnce() {
		Lifecycle listener = new Lifecycle();
		PluginRegistry.registerActivityLifecycleListener(listener);
		// Registering the same listener twice still delivers each event once.
		PluginRegistry.registerActivityLifecycleListener(listener);

		PluginRegistry.onCreate();
		PluginRegistry.onStart();
		PluginRegistry.onResume();
		PluginRegistry.onPause();
		PluginRegistry.onStop();
		PluginRegistry.onRestart();
		PluginRegistry.onDestroy();
		PluginRegistry.unregisterActivityLifecycleListener(listener);
		PluginRegistry.onStart();

		assertEquals("create start resume pause stop restart destroy ", listener.events.toString());
	}

	@Test
	public void keyPressReachesEveryListener() {
		ArrayList<Integer> heard = new ArrayList<Integer>();
		// handles returns true from add; ignores negates add, so it returns false while still
		// recording the key as a negative number.
		IKeyListener handles = kc -> heard.add(kc);
		IKeyListener ignores = kc -> !heard.add(-kc);
		PluginRegistry.registerKeyListener(ignores);
		assertFalse(PluginRegistry.onKeyEvent(4));

		PluginRegistry.registerKeyListener(handles);
		// Both listeners hear 5 in registration order, and one true is enough for the whole call
		// to return true.
		assertTrue(PluginRegistry.onKeyEvent(5));
		assertEquals("[-4, -5, 5]", heard.toString());

		// The registry is static, so the listeners are removed before the test ends.
		PluginRegistry.unregisterKeyListener(ignores);
		PluginRegistry.unregisterKeyListener(handles);
	}

	static class Receiver implements INativeMessageReceiver {
		final ArrayList<String> messages = new ArrayList<String>();
		/**
		 * Holds only the binary list of the latest message.
		 */
		ArrayList<byte[]> binary;

		@Override
		public void onNativeMessageReceived(int callbackObject, int method, String moduleIdentifier,
				ArrayList<String> stringData, ArrayList<byte[]> binaryData) {
			messages.add(callbackObject + " " + method + " " + moduleIdentifier + " " + stringData);
			binary = binaryData;
		}
	}

	static class Lifecycle implements IActivityLifecycleListener {
		final StringBuilder events = new StringBuilder();

		public void onCreate() { events.append("create "); }

		public void onDestroy() { events.append("destroy "); }

		public void onPause() { events.append("pause "); }

		public void onRestart() { events.append("restart "); }

		public void onResume() { events.append("resume "); }

		public void onStart() { events.append("start "); }

		public void onStop() { events.append("stop "); }
	}
}
