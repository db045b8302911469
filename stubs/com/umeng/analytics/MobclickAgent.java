/*
 * Stand-in for the Umeng analytics SDK, which isn't rebuilt here:
 * each call only writes one log line of itself.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context){
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context){
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
