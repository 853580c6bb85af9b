/*
 * The game's launcher activity. On create it records whether this is the game's first start on the
 * device for DevicesUtils.getIsFirstSetUp, then shows the splash images before the game goes on.
 */
package com.meldelia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.meldelia.devices.DevicesUtils;
import com.sybevio.app.sdk.framework.PoolSplashListener;
import com.sybevio.app.sdk.framework.PoolSplashView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("setup", MODE_PRIVATE);
        DevicesUtils.isFirstSetup = preferences.getBoolean("started", false) ? "0" : "1";
        preferences.edit().putBoolean("started", true).apply();

        new PoolSplashView().showSplashView(this, new PoolSplashListener()
        {
            @Override
            public void onFinish()
            {
                Log.i("AppActivity", "splash finished, the game goes on");
            }
        });
    }
}
