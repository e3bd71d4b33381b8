/*
 * Checks the interstitial manager's request and show cycle, and the ad border's layout, clicks and
 * removal, on GameTestBase's activity. Messages read "object method module strings", as
 * PluginRegistryTest.Receiver formats them. xhdpi fixes the density at 2, so every dp value in the
 * checks is doubled.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hg.framework.shared.AdBorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdsTest extends GameTestBase {
	@Test
	public void interstitialIsRequestedAndShown() {
		InterstitialManager.configure(5);
		assertTrue(InterstitialManager.create("inter", "com.hg.framework.InterstitialBackendStandIn",
				new HashMap<String, String>()));
		InterstitialManager.init("inter");
		// A new backend isn't ready until requested, and showing the ad uses up the ready one.
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
		InterstitialManager.requestInterstitial("inter");
		assertTrue(InterstitialManager.isInterstitialReady("inter"));
		InterstitialManager.showInterstitial("inter");
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
		assertEquals("[5 0 inter null, 5 4 inter null, 5 5 inter null]", mReceiver.messages.toString());

		InterstitialManager.fireOnFailedToReceiveInterstitial("inter",
				InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		InterstitialManager.fireOnRewardedInterstitialFinished("inter", 0);
		// Of the two fires only one adds a message, so the list grows from three entries to four.
		assertEquals("5 3 inter [1]", mReceiver.messages.get(3));
		assertEquals(4, mReceiver.messages.size());

		InterstitialManager.dispose("inter");
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
		// A class name that can't be loaded makes create return false instead of throwing.
		assertFalse(InterstitialManager.create("bad", "com.hg.framework.NoSuchBackend", new HashMap<String, String>()));
	}

	@Test
	public void adBorderSitsOnTheOverlayAndHandlesClicks() {
		AdManager.configure(3);
		AdBorder border = new AdBorder(mActivity, new Point(320, 50), "top|center", "FF000000", 16,
				"https://banner.example/", "banner", true);
		// The overlay is the last child of content, and the border's strip is the overlay's first
		// child.
		ViewGroup content = mActivity.findViewById(android.R.id.content);
		ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		ViewGroup strip = (ViewGroup) overlay.getChildAt(0);
		assertFalse(border.isVisible());
		assertEquals(View.GONE, strip.getVisibility());

		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		ImageView button = (ImageView) strip.getChildAt(0);
		// Worked at density 2: space is 10 plus the button's width, and the strip is the screen
		// width plus two spaces, so it is wider than the screen.
		int space = (int) (5 * metrics.density) + button.getDrawable().getIntrinsicWidth();
		assertEquals(metrics.widthPixels + 2 * space, strip.getLayoutParams().width);
		// (50 + 16) * 2 gives 132 pixels.
		assertEquals((int) ((50 + 16) * metrics.density), strip.getLayoutParams().height);
		border.setVisible(true);
		assertTrue(border.isVisible());

		// The remove-ads button and the strip itself both fire the remove-ad callback for object 3
		// with the border's id.
		button.performClick();
		strip.performClick();
		assertEquals("[3 0 banner null, 3 0 banner null]", mReceiver.messages.toString());

		ImageView banner = strip.findViewById(R.id.adlayout);
		assertNotNull(banner.getDrawable());
		// The banner opens its URL in an outside app through an ACTION_VIEW intent.
		banner.performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://banner.example/", intent.getDataString());

		border.startRemoveAdButtonAnimation();
		// Stopping with false leaves the button invisible rather than gone.
		border.stopRemoveAdButtonAnimation(false);
		assertEquals(View.INVISIBLE, button.getVisibility());

		border.removeFromSuperView();
		assertNull(strip.getParent());
	}
}
