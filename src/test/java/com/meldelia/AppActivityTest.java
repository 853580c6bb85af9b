/*
 * Checks the splash that AppActivity starts on create: each image from the poolsdk_splash assets
 * shows in turn, the main looper's clock moves it on, and only after the last one is the overlay
 * removed and the listener's single log line written. The overlays helper is public and static so
 * that GameStart and PoolSplashViewTest can count overlays the same way.
 */
package com.meldelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    /** The splash overlays that the activity's window manager holds, its own decor view left out. */
    public static List<RelativeLayout> overlays(Activity activity)
    {
        List<RelativeLayout> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
        {
            // Only RelativeLayout roots are kept, since that is the type the rest of the file
            // casts an overlay to.
            if (view instanceof RelativeLayout)
            {
                overlays.add((RelativeLayout) view);
            }
        }
        return overlays;
    }

    @Test
    public void startShowsEachSplashImageInTurnThenGoesOn() throws Exception
    {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String[] images = activity.getAssets().list("poolsdk_splash");
        assertEquals(3, images.length);

        // The ImageView is taken once, before the loop, so each step below reads the same view and
        // expects only its drawable to change.
        ImageView imageView = (ImageView) overlays(activity).get(0).getChildAt(0);
        for (String image : images)
        {
            // Decoding the asset file itself gives the top-left colour the image should have, so a
            // matching pixel on screen shows which image is up.
            int expected = BitmapFactory.decodeStream(activity.getAssets().open("poolsdk_splash/" + image)).getPixel(0, 0);
            assertEquals(image, expected, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(0, 0));
            // Until the last image has had its time, no AppActivity line may be logged, because
            // that line only comes from onFinish.
            assertEquals(0, ShadowLog.getLogsForTag("AppActivity").size());
            // Idling the looper by exactly one show time lets the next image's post run; after the
            // third image this is what ends the splash.
            shadowOf(Looper.getMainLooper()).idleFor(PoolSdkHelper.publicSdkSplashShowTime, java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        assertEquals(0, overlays(activity).size());
        assertEquals(1, ShadowLog.getLogsForTag("AppActivity").size());
    }
}
