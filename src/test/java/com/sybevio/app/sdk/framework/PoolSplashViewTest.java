/*
 * Covers the splash with an empty image list: with nothing to show, onFinish must run during
 * showSplashView itself and no overlay may stay on the window.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.AssetManager;

import com.meldelia.AppActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolSplashViewTest
{
    /** An activity whose assets hold no splash folder. */
    public static class NoSplashActivity extends Activity
    {
        /**
         * A new AssetManager holds no files, so listing poolsdk_splash yields nothing.
         */
        private final AssetManager emptyAssets = new AssetManager();

        @Override
        public AssetManager getAssets()
        {
            return emptyAssets;
        }
    }

    @Test
    public void withNoImagesTheOverlayClosesAndOnFinishRunsAtOnce()
    {
        Activity activity = Robolectric.buildActivity(NoSplashActivity.class).setup().get();
        // A one-element array lets the lambda count its calls, because a local int it captures
        // cannot be changed.
        final int[] finished = {0};

        new PoolSplashView().showSplashView(activity, () -> finished[0]++);

        // Exactly one call, made before showSplashView returns, with no looper idling needed.
        assertEquals(1, finished[0]);
        assertEquals(0, AppActivityTest.overlays(activity).size());
    }
}
