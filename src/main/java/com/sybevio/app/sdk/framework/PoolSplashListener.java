package com.sybevio.app.sdk.framework;

/**
 * Told by PoolSplashView once the last splash image has been shown and the overlay removed.
 */
public interface PoolSplashListener {

	void onFinish();
}
