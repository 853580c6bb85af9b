package com.sybevio.app.sdk.framework;

/**
 * SDK settings shared by its views.
 */
public class PoolSdkHelper {

	/** How long each splash image stays on screen, in milliseconds. */
	public static int publicSdkSplashShowTime = 3000;
}
