package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics library, which is not in the repository: it logs the session
 * start and end and sends nothing.
 */
public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session started: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session ended");
	}
}
