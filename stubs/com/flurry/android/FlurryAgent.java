/*
 * Stand-in for the Flurry analytics SDK, which isn't rebuilt here:
 * each call only writes one log line of itself.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey){
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context){
		Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event){
		Log.i(TAG, "logEvent " + event);
	}
}
