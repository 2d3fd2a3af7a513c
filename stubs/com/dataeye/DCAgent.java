package com.dataeye;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics SDK (not served here): it records and sends nothing.
 */
public final class DCAgent {

	private DCAgent() {
	}

	public static void initConfig(Context context, String appId, String channel) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
