package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener: the app overrides what it needs. The stand-in ads never
 * call it.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
