/*
 * Runs the framework's modules once, end to end, inside Robolectric, and prints what comes back
 * instead of asserting it. GameActivity passes every lifecycle event, activity result and key
 * press to PluginRegistry, and hands itself to FrameworkWrapper on create, so the modules started
 * later can reach the screen. The test registers a printing receiver for native callbacks and
 * builds the activity. It then drives more games, an interstitial, an ad border, billing items and
 * a Play Games sign-in in that order, giving each manager its own nonzero callback object.
 */
package com.hg.framework;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.games.GameHelper;
import com.hg.framework.billing.BillingBackend;
import com.hg.framework.billing.BillingBackendStandIn;
import com.hg.framework.shared.AdBorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the game's part under Robolectric: `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/** Stands for the game's Activity: hands itself in and forwards its events. */
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// setActivity runs before PluginRegistry.onCreate, so a listener that reaches the
			// activity through FrameworkWrapper during create gets this one; it also drops any
			// overlay left from an earlier activity.
			super.onCreate(savedInstanceState);
			FrameworkWrapper.setActivity(this);
			PluginRegistry.onCreate();
		}

		@Override
		protected void onStart() { super.onStart(); PluginRegistry.onStart(); }

		@Override
		protected void onResume() { super.onResume(); PluginRegistry.onResume(); }

		/**
		 * Plugins hear pause, stop and destroy before the platform's own handling, and start,
		 * resume and restart after it, so the two directions mirror each other.
		 */
		@Override
		protected void onPause() { PluginRegistry.onPause(); super.onPause(); }

		@Override
		protected void onStop() { PluginRegistry.onStop(); super.onStop(); }

		@Override
		protected void onRestart() { super.onRestart(); PluginRegistry.onRestart(); }

		@Override
		protected void onDestroy() { PluginRegistry.onDestroy(); super.onDestroy(); }

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Plugins see the result after super, under the request code they registered with
			// PluginRegistry.
			PluginRegistry.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// If any plugin listener reports the key handled, the || skips super.onKeyDown, so the
			// activity's default handling doesn't run for that key.
			return PluginRegistry.onKeyEvent(keyCode) || super.onKeyDown(keyCode, event);
		}
	}

	@Test
	public void playTheGame() {
		// Registered before the activity is built, so every callback from setup on is printed;
		// callbacks for object 0 are dropped, which is why each manager below is configured with
		// 1, 2 or 3.
		NativeMessageHandler.registerMessageReceiver(new INativeMessageReceiver() {
			@Override
			public void onNativeMessageReceived(int callbackObject, int method, String moduleIdentifier,
					ArrayList<String> stringData, ArrayList<byte[]> binaryData) {
				System.out.println("callback: object " + callbackObject + ", method " + method + ", module "
						+ moduleIdentifier + ", strings " + stringData);
			}
		});
		// setup() runs create, start and resume, so FrameworkWrapper has the activity before any
		// manager uses it.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		HashMap<String, String> options = new HashMap<String, String>();
		// A URL platform makes the more-games screen load that address, as MoreGamesTest checks.
		options.put("moregames.platform", "https://games.example/more");
		MoreGamesManager.configure(1);
		MoreGamesManager.create("moregames", "com.hg.framework.MoreGamesBackendRichMoreGames", options);
		MoreGamesManager.init("moregames");
		MoreGamesManager.displayMoreGames("moregames");
		// displayMoreGames started the screen for a result; Robolectric records the intent with
		// its request code instead of launching it.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		System.out.println("more games started: " + started.intent + " " + started.intent.getExtras()
				+ ", request code " + started.requestCode);
		// Feeding the result back goes through GameActivity.onActivityResult and PluginRegistry,
		// which makes the more-games module fire its callback for object 1.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

		InterstitialManager.configure(2);
		InterstitialManager.create("interstitial", "com.hg.framework.InterstitialBackendStandIn",
				new HashMap<String, String>());
		InterstitialManager.init("interstitial");
		InterstitialManager.requestInterstitial("interstitial");
		// After a request on this backend the interstitial reports ready, so this prints true.
		System.out.println("interstitial ready: " + InterstitialManager.isInterstitialReady("interstitial"));
		InterstitialManager.showInterstitial("interstitial");

		AdManager.configure(3);
		// The strip is added hidden to FrameworkWrapper's overlay; its height is the banner's 50
		// plus the border's 16, times density.
		AdBorder border = new AdBorder(activity, new Point(320, 50), "bottom|center", "FF202020", 16, null,
				"banner", true);
		border.setVisible(true);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// FrameworkWrapper.addView lays its RelativeLayout over the content with addContentView,
		// so that layout is the content's last child.
		ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		// With a border, the remove-ads button is the strip's first child.
		((ViewGroup) overlay.getChildAt(0)).getChildAt(0).performClick();

		HashMap<String, String> items = new HashMap<String, String>();
		// Maps the game item coins to the store item store.coins100; coins is consumable and noads
		// managed, so the loop prints true, then false.
		items.put("billingmanager.map.items.coins", "store.coins100");
		items.put("billingmanager.consumable.item.0", "coins");
		items.put("billingmanager.managed.item.0", "noads");
		BillingBackend billing = new BillingBackendStandIn("billing", items);
		for (String item : new String[] { "coins", "noads" }) {
			System.out.println("billing item " + item + " consumable: " + billing.isConsumeableItem(item));
		}

		GooglePlayServicesWrapper.hasGamesClient = true;
		GooglePlayServicesWrapper signIn = GooglePlayServicesWrapper.getInstance();
		signIn.attachClient(new GameHelper.GameHelperListener() {
			public void onSignInSuccessful(GoogleSignInAccount account) { System.out.println("signed in: " + account.getEmail()); }

			public void onSignInFailed() { System.out.println("sign-in failed"); }

			public void onClosedUI() { System.out.println("sign-in UI closed"); }

			public void onPlayServicesWillStop() { System.out.println("play services will stop"); }

			public void onSignOutSuccessful() { System.out.println("signed out"); }
		});
		// The user sign-in request code comes just before the achievements code.
		Intent result = new Intent().putExtra("googleSignInAccount",
				GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")));
		// Calling onActivityResult directly skips the sign-in screen; the account in the
		// googleSignInAccount extra reaches the attached listener, which prints its email.
		activity.onActivityResult(signIn.getResultCodeAchievements() - 1, Activity.RESULT_OK, result);
		// Marks that every step ran without an exception.
		System.out.println("done");
	}
}
