/*
 * Stand-in for the Cocos2d-x engine's Lua bridge; the engine is not rebuilt here. Where the engine
 * would call the Lua function behind the listener handle with the string, it prints the handle and
 * the string that Lua receives to standard output.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge
{
    public static int callLuaFunctionWithString(int luaFunctionId, String value)
    {
        System.out.println("Lua listener " + luaFunctionId + " <- " + value);
        return 0;
    }
}
