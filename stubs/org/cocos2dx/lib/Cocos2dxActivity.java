/*
 * Stand-in for the Cocos2d-x engine's game activity; the engine is not rebuilt here. It is a plain
 * Activity, and the static getContext() returns the running game activity, set when it is created.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
    private static Context sContext = null;

    public static Context getContext()
    {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
