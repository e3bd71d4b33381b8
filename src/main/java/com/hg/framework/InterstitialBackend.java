package com.hg.framework;

/**
 * An interstitial ad network created by InterstitialManager. It needs a public (String, HashMap)
 * constructor and reports through InterstitialManager's fire methods.
 */
public interface InterstitialBackend
{
	void init();

	void dispose();

	void requestInterstitial();

	void showInterstitial();

	boolean isInterstitialReady();
}
