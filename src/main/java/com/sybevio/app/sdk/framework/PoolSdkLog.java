package com.sybevio.app.sdk.framework;

import android.util.Log;

/**
 * The SDK's log lines, under one tag.
 */
public class PoolSdkLog {

	private static final String TAG = "PoolSdk";

	public static void logInfo(final String msg) {
		Log.i(TAG, msg);
	}

	public static void logError(final String msg, final Throwable e) {
		Log.e(TAG, msg, e);
	}
}
