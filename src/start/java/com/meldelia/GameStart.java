/*
 * The game's start, run by `mvn -q -Pstart test` with Robolectric as the host: it launches
 * AppActivity, runs the main looper through the whole splash, then plays Lua's part once by calling
 * every DevicesUtils helper with its own listener handle, so each reply prints through the bridge.
 */
package com.meldelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.meldelia.devices.DevicesUtils;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    @Test
    public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        // The host plays the device: like a real one, it has an ANDROID_ID from its first boot.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ImageView imageView = (ImageView) AppActivityTest.overlays(activity).get(0).getChildAt(0);
        for (String image : activity.getAssets().list("poolsdk_splash"))
        {
            int colour = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(0, 0);
            System.out.println(String.format("splash shows %s (#%06X)", image, colour & 0xFFFFFF));
            shadowOf(Looper.getMainLooper()).idleFor(PoolSdkHelper.publicSdkSplashShowTime, TimeUnit.MILLISECONDS);
        }
        System.out.println("splash overlays left: " + AppActivityTest.overlays(activity).size());

        System.out.println("Lua calls each DevicesUtils helper:");
        DevicesUtils.getSystemVersion(1);
        DevicesUtils.getDeviceModel(2);
        DevicesUtils.getNetWorkState(3);
        DevicesUtils.checkNet(4);
        DevicesUtils.getDeviceMacAddress(5);
        DevicesUtils.getDeviceImei(6);
        DevicesUtils.getLocalIpAddress(7);
        DevicesUtils.getUUID(8);
        DevicesUtils.getIsFirstSetUp(9);
        DevicesUtils.isSxxxxxxxr(10);
        DevicesUtils.updateAppApk("https://downloads.example.com/game.apk");
        System.out.println("updateAppApk started " + shadowOf(activity).getNextStartedActivity());
    }
}
