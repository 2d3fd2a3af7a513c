package com.heyzap.sdk.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the second ad network's banner view (not served here). It never gets an ad.
 */
public class BannerAdView extends View {

	public BannerAdView(Activity activity) {
		super(activity);
	}

	public void load() {
	}

	public void destroy() {
	}
}
