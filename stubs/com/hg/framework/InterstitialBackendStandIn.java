/*
 * Stand-in for an interstitial ad network, which isn't rebuilt here. Every request is filled at
 * once, and a show is presented and dismissed at once.
 */
package com.hg.framework;

import java.util.HashMap;

public class InterstitialBackendStandIn implements InterstitialBackend
{
	private final String mModuleIdentifier;
	private volatile boolean mReady = false;

	public InterstitialBackendStandIn(String moduleIdentifier, HashMap<String, String> backendData)
	{
		mModuleIdentifier = moduleIdentifier;
	}

	@Override
	public void init()
	{
	}

	@Override
	public void dispose()
	{
		mReady = false;
	}

	@Override
	public void requestInterstitial()
	{
		mReady = true;
		InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
	}

	/**
	 * Does nothing until a request has filled.
	 */
	@Override
	public void showInterstitial()
	{
		if (mReady)
		{
			mReady = false;
			InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}
	}

	@Override
	public boolean isInterstitialReady()
	{
		return mReady;
	}
}
