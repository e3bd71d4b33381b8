/*
 * Keeps one shared Google Play games sign-in helper (GameHelper) alive for as many clients as need
 * it, and fans its callbacks out to all of them. The first getInstance builds it: four
 * activity-result request codes and a lifecycle listener are registered with PluginRegistry, and
 * the helper is created and started with client flags taken from the two static booleans. Clients
 * join with attachClient and leave with detachClient. When the last one leaves, everything is
 * unregistered and the singleton is cleared, so the next getInstance builds a fresh helper.
 * Activity lifecycle events and activity results are passed through to the helper while it exists.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.List;

class GooglePlayServicesWrapper implements GameHelper.GameHelperListener, IActivityLifecycleListener, IActivityResultListener {
	public static final String BACKEND_KEY_CLOUD_API = "googleplay.request.cloud.api";
	public static final String BACKEND_KEY_GAME_API = "googleplay.request.game.api";

	/**
	 * Only init reads these, so they must be set before the first getInstance; later changes take
	 * effect only after a dispose and rebuild.
	 */
	public static boolean hasCloudClient = false;
	public static boolean hasGamesClient = false;

	private final boolean mEnableDebugLogs = false;

	private static GooglePlayServicesWrapper instance = null;

	private GameHelper game_helper = null;

	private List<GameHelper.GameHelperListener> listeners = new ArrayList<GameHelper.GameHelperListener>();

	/**
	 * Request codes come from PluginRegistry. Only the two sign-in codes are passed to GameHelper,
	 * while the achievements and leaderboards codes are exposed through getters for callers that
	 * launch those screens.
	 */
	private int resultCodeSilentSignIn = 0;
	private int resultCodeUserSignIn = 0;
	private int resultCodeAchievements = 0;
	private int resultCodeLeaderboards = 0;

	private GooglePlayServicesWrapper() {
		super();
	}

	/**
	 * Stops the helper before destroying it, then drops every registration. Clearing instance
	 * means any old reference held by a caller is dead and getInstance must be called again.
	 */
	private void dispose() {
		if (game_helper != null) {
			game_helper.onStop();
			game_helper.onDestroy();
			game_helper = null;
		}
		PluginRegistry.unregisterActivityLifecycleListener(this);
		PluginRegistry.unregisterActivityResultListener(resultCodeSilentSignIn);
		PluginRegistry.unregisterActivityResultListener(resultCodeUserSignIn);
		PluginRegistry.unregisterActivityResultListener(resultCodeAchievements);
		PluginRegistry.unregisterActivityResultListener(resultCodeLeaderboards);
		instance = null;
	}

	public static GooglePlayServicesWrapper getInstance() {
		if (instance == null) {
			instance = new GooglePlayServicesWrapper();
			// instance is assigned before init runs, so a getInstance reached during init returns
			// this half-built object instead of creating another.
			instance.init();
		}
		return instance;
	}

	private void init() {
		int clientsToUse = 0;
		Activity ctx = FrameworkWrapper.getActivity();
		resultCodeSilentSignIn = PluginRegistry.registerActivityResultListener(this);
		resultCodeUserSignIn = PluginRegistry.registerActivityResultListener(this);
		resultCodeAchievements = PluginRegistry.registerActivityResultListener(this);
		resultCodeLeaderboards = PluginRegistry.registerActivityResultListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);

		// client flags passed to GameHelper: 1 for games, 4 | 8 for cloud
		if (hasGamesClient)
			clientsToUse = clientsToUse | 1;
		if (hasCloudClient)
			clientsToUse = clientsToUse | 4 | 8;
		// Flag examples: games only gives 1, cloud only gives 4|8 = 12, and both give 13.
		game_helper = new GameHelper(ctx, clientsToUse, resultCodeSilentSignIn, resultCodeUserSignIn);
		game_helper.setup(this);
		// Starts the helper right away instead of waiting for the next lifecycle onStart.
		game_helper.onStart(ctx);
	}

	GameHelper attachClient(GameHelper.GameHelperListener client) {
		// A client attaching after sign-in completed would otherwise never see the success
		// callback, so it gets one immediately, before it is added.
		if (game_helper.isSignedIn())
		{
			client.onSignInSuccessful(game_helper.getGoogleSignInAccount());
		}
		listeners.add(client);
		return game_helper;
	}

	void detachClient(GameHelper.GameHelperListener client) {
		listeners.remove(client);
		// An empty list triggers dispose even if the removed client was never attached.
		if (listeners.size() == 0)
		{
			dispose();
		}
	}
	public int getResultCodeAchievements()
	{
		return resultCodeAchievements;
	}
	
	public int getResultCodeLeaderboards()
	{
		return resultCodeLeaderboards;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(game_helper != null)
		{
			// All four registered request codes arrive here, and each is handed to the helper
			// unfiltered.
			game_helper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public void onDestroy()
	{
		if(game_helper != null)
		{
			game_helper.onDestroy();
		}
	}

	@Override
	public void onPause()
	{
	}
	
	@Override
	public void onRestart()
	{
	}
	
	@Override
	public void onResume()
	{
		if(game_helper != null)
		{
			game_helper.onResume(FrameworkWrapper.getActivity());
		}
	}
	
	@Override
	public void onStart() {
		if(game_helper != null)
		{
			game_helper.onStart(FrameworkWrapper.getActivity());
		}
	}
	
	@Override
	public void onStop() {
		if (game_helper != null) {
			// Clients are told before the helper actually stops, while it can still be used.
			onPlayServicesWillStop();

			game_helper.onStop();
		}
	}

	@Override
	public void onClosedUI() {
		// Callbacks iterate the live ArrayList, so a client must not attach or detach from inside
		// one.
		for (GameHelper.GameHelperListener client : listeners) {
			client.onClosedUI();
		}
	}

	@Override
	public void onSignInFailed() {
		for (GameHelper.GameHelperListener client : listeners) {
			client.onSignInFailed();
		}
	}

	@Override
	public void onSignInSuccessful(GoogleSignInAccount account) {
		for (GameHelper.GameHelperListener client : listeners) {
			client.onSignInSuccessful(account);
		}
	}

	@Override
	public void onPlayServicesWillStop() {
		for (GameHelper.GameHelperListener client : listeners) {
			client.onPlayServicesWillStop();
		}
	}

	@Override
	public void onSignOutSuccessful() {
		// A sign-out first sends onPlayServicesWillStop to every client, and only then
		// onSignOutSuccessful.
		onPlayServicesWillStop();
		for (GameHelper.GameHelperListener client : listeners) {
			client.onSignOutSuccessful();
		}
	}
}
