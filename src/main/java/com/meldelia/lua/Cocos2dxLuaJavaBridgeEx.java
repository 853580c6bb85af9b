/*
 * Sends a reply object to a Lua listener: the object's JSON text goes to the engine's
 * Cocos2dxLuaJavaBridge for that listener handle.
 */
package com.meldelia.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class Cocos2dxLuaJavaBridgeEx
{
    public static void callLuaFunction(int listener, JSONObject jsObject)
    {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, jsObject.toString());
    }
}
