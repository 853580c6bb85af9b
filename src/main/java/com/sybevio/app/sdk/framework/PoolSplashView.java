/*
 * Shows each image in the asset folder "poolsdk_splash" in turn as a full-screen overlay window
 * above the activity, then removes the overlay and calls the listener's onFinish. showSplashView
 * lists the folder and shows the first image at once. A main-looper Handler then swaps in the next
 * image every PoolSdkHelper.publicSdkSplashShowTime milliseconds. The count field holds how many
 * images are left, counting the one on screen, and both the method and the handler read and change
 * it.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class PoolSplashView {

	/**
	 * Starts empty so that, if listing fails, there are zero images and the overlay closes at
	 * once.
	 */
	private String[] assetPaths = new String[0];

	private int count = 0;

	public void showSplashView(final Activity activity, final PoolSplashListener splashListener) {
		count = 0;
		final RelativeLayout layout = new RelativeLayout(activity);
		layout.setBackgroundColor(Color.TRANSPARENT);
		final ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(imageView, lpBg);
		try {
			assetPaths = activity.getAssets().list("poolsdk_splash");
		} catch (final IOException e) {
			PoolSdkLog.logError("load assets splash error", e);
		}
		PoolSdkLog.logInfo("assetsPaths size " + assetPaths.length);
		// Leaves count equal to assetPaths.length, the number of images still to show.
		while (count < assetPaths.length) {
			count++;
		}
		if (assetPaths.length > 0) {
			try {
				final InputStream inputStream = activity.getAssets().open("poolsdk_splash/" + assetPaths[0]);
				final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				imageView.setImageBitmap(bitmap);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		final WindowManager windowManager = activity.getWindowManager();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The overlay is attached before any removeView call, because both finishing branches
		// remove it from this same WindowManager.
		windowManager.addView(layout, createWMParams());
		final Handler handler = new Handler(activity.getMainLooper()) {

			@Override
			public void handleMessage(final Message msg) {
				// Show the next splash image, or close the overlay once all have been shown
				count--;
				// Example with three images: count starts at 3 and the first image is showing. The
				// first message makes it 2 and shows index 3-2=1. The next makes it 1 and shows
				// index 2. The last makes it 0 and takes the else branch, so each image stays up
				// for one delay.
				if (count > 0) {
					try {
						final InputStream inputStream = activity.getAssets().open("poolsdk_splash/" + assetPaths[assetPaths.length - count]);
						final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						imageView.setImageBitmap(bitmap);
					} catch (final IOException e) {
						e.printStackTrace();
					}
					// The message's what value is count, but the handler does not read it, so only
					// the delay matters.
					sendEmptyMessageDelayed(count, PoolSdkHelper.publicSdkSplashShowTime);
				} else {
					windowManager.removeView(layout);
					splashListener.onFinish();
				}
			}
		};
		// With no images, the empty transparent overlay is added and removed right away, and
		// onFinish runs before this method returns.
		if (count > 0) {
			handler.sendEmptyMessageDelayed(count, PoolSdkHelper.publicSdkSplashShowTime);
		} else {
			windowManager.removeView(layout);
			splashListener.onFinish();

		}
	}

	/**
	 * The object is a WindowManager.LayoutParams, which addView on a WindowManager needs.
	 * FLAG_NOT_FOCUSABLE keeps key focus off the overlay and FLAG_FULLSCREEN hides the status bar
	 * while it shows.
	 */
	private ViewGroup.LayoutParams createWMParams() {
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.format = PixelFormat.TRANSLUCENT;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.x = 0;
		return lp;
	}
}
