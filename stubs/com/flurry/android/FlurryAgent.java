/*
 * Stand-in for the Flurry analytics library, which this build cannot get: the app only opens and
 * closes analytics sessions, so this keeps the calls and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
