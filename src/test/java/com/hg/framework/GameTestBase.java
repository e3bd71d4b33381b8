package com.hg.framework;

import android.app.Activity;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Hands a new Activity to FrameworkWrapper and records the native callbacks, as a game does.
 */
public abstract class GameTestBase {
	protected Activity mActivity;
	protected PluginRegistryTest.Receiver mReceiver;

	@Before
	public void setUpGame() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameworkWrapper.setActivity(mActivity);
		mReceiver = new PluginRegistryTest.Receiver();
		NativeMessageHandler.registerMessageReceiver(mReceiver);
	}
}
