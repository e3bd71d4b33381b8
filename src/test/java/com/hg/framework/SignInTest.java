/*
 * Checks that GooglePlayServicesWrapper sends sign-in results and stop events to every attached
 * client, including a client attached after the sign-in. Results are driven through PluginRegistry
 * under the wrapper's request codes. The test also shows that getInstance gives a new wrapper once
 * all clients have detached.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.games.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Test
	public void signInEventsReachEveryAttachedClient() {
		FrameworkWrapper.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		GooglePlayServicesWrapper.hasGamesClient = true;
		GooglePlayServicesWrapper wrapper = GooglePlayServicesWrapper.getInstance();
		// The four request codes are registered in a row: silent sign-in, user sign-in, achievements.
		int userSignIn = wrapper.getResultCodeAchievements() - 1;
		Client early = new Client();
		wrapper.attachClient(early);

		GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
		Intent result = new Intent().putExtra("googleSignInAccount", account);
		// Delivered before late attaches; late still hears the sign-in, so attaching replays the
		// current account.
		PluginRegistry.onActivityResult(userSignIn, Activity.RESULT_OK, result);
		Client late = new Client();
		wrapper.attachClient(late);
		assertEquals("in:player@example.com ", early.events.toString());
		assertEquals("in:player@example.com ", late.events.toString());

		// A cancelled result under the code before user sign-in gives every client onSignInFailed.
		PluginRegistry.onActivityResult(userSignIn - 1, Activity.RESULT_CANCELED, null);
		// An activity stop reaches the clients as onPlayServicesWillStop.
		PluginRegistry.onStop();
		assertEquals("in:player@example.com failed stop ", early.events.toString());
		assertEquals("in:player@example.com failed stop ", late.events.toString());

		wrapper.detachClient(early);
		wrapper.detachClient(late);
		// Detached clients hear nothing more.
		PluginRegistry.onActivityResult(userSignIn, Activity.RESULT_OK, result);
		PluginRegistry.onStop();
		assertEquals("in:player@example.com failed stop ", early.events.toString());
		// With no clients left, getInstance builds a new wrapper.
		GooglePlayServicesWrapper next = GooglePlayServicesWrapper.getInstance();
		assertNotSame(wrapper, next);
		next.attachClient(early);
		next.detachClient(early);
	}

	static class Client implements GameHelper.GameHelperListener {
		final StringBuilder events = new StringBuilder();

		public void onSignInSuccessful(GoogleSignInAccount account) { events.append("in:" + account.getEmail() + " "); }

		public void onSignInFailed() { events.append("failed "); }

		public void onClosedUI() { events.append("closed "); }

		public void onPlayServicesWillStop() { events.append("stop "); }

		public void onSignOutSuccessful() { events.append("out "); }
	}
}
