/*
 * Stand-in for the Play Games sign-in helper, which can't be had here. It keeps the sign-in result
 * that an activity result brings, and reports it to its listener; it talks to no Play services.
 */
package com.google.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GameHelper {
	/** The result intent's extra that holds the signed-in account. */
	public static final String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";

	/**
	 * Hears of the helper's sign-in events.
	 */
	public interface GameHelperListener {
		void onSignInSuccessful(GoogleSignInAccount account);

		void onSignInFailed();

		void onClosedUI();

		void onPlayServicesWillStop();

		void onSignOutSuccessful();
	}

	private final int mRequestCodeSilentSignIn;
	private final int mRequestCodeUserSignIn;
	private GameHelperListener mListener = null;
	private GoogleSignInAccount mAccount = null;

	/**
	 * @param clientsToUse Client flags: 1 for games, 4 | 8 for cloud.
	 */
	public GameHelper(Activity activity, int clientsToUse, int requestCodeSilentSignIn, int requestCodeUserSignIn) {
		mRequestCodeSilentSignIn = requestCodeSilentSignIn;
		mRequestCodeUserSignIn = requestCodeUserSignIn;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public boolean isSignedIn() {
		return mAccount != null;
	}

	public GoogleSignInAccount getGoogleSignInAccount() {
		return mAccount;
	}

	/**
	 * A result for either sign-in request code reports success when it is RESULT_OK with an
	 * account, and failure otherwise. Other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCodeSilentSignIn && requestCode != mRequestCodeUserSignIn) {
			return;
		}
		GoogleSignInAccount account = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			account = data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT);
		}
		if (account != null) {
			mAccount = account;
			mListener.onSignInSuccessful(account);
		} else {
			mListener.onSignInFailed();
		}
	}

	/** Needs Play services, which aren't here: does nothing. */
	public void onStart(Activity activity) {
	}

	/** Needs Play services, which aren't here: does nothing. */
	public void onResume(Activity activity) {
	}

	/** Needs Play services, which aren't here: does nothing. */
	public void onStop() {
	}

	/** Needs Play services, which aren't here: does nothing. */
	public void onDestroy() {
	}
}
