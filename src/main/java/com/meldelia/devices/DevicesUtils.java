/*
 * Static helpers that Lua calls with an integer listener handle. Each one gathers a single device
 * or network fact, puts it into a string map under a fixed key, and passes the map to
 * callLuaFunctionWithString. That method turns the map into a JSONObject and hands it to
 * Cocos2dxLuaJavaBridgeEx.callLuaFunction for the same listener. Most helpers reach Android
 * services through Cocos2dxActivity.getContext() cast to Cocos2dxActivity. The only shared state
 * is two static fields: a cached Android ID and a first-setup flag.
 */
package com.meldelia.devices;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meldelia.lua.Cocos2dxLuaJavaBridgeEx;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesUtils
{
    /**
     * The value "uuid" is the marker for not yet loaded. UUID() replaces it with ANDROID_ID on its
     * first call and returns the cached value after that.
     */
    public static String mUUID = "uuid";
    /**
     * getIsFirstSetUp sends this to Lua as it is. AppActivity sets it on create: "1" on the game's
     * first start on the device, "0" after.
     */
    public static String isFirstSetup = "";


    public static void updateAppApk(String appInfo)
    {
        // appInfo is the address of the new apk; the system's viewer for it takes over from here.
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        Intent intent = new Intent();
        intent.setData(Uri.parse(appInfo));
        intent.setAction(Intent.ACTION_VIEW);
        act.startActivity(intent);
    }

    public static void getSystemVersion(int listener)
    {
        String systemVersion = Build.VERSION.RELEASE;
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("systemVersion", systemVersion);
        callLuaFunctionWithString(listener, matchInfo);
    }

    public static void getDeviceModel(int listener)
    {
        System.out.println("getDeviceModel======================================");
        String deviceModel = Build.MODEL;
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("deviceModel", deviceModel);
        callLuaFunctionWithString(listener, matchInfo);
    }

    public static void getNetWorkState(int listener)
    {
        System.out.println("getNetWorkState======================================");
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network; the reply then stays
        // "false".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean networkState = false;
        if (networkInfo != null)
        {
            networkState = networkInfo.isAvailable();
        }
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("state", String.valueOf(networkState));
        callLuaFunctionWithString(listener, matchInfo);
    }

    public static void checkNet(int listener)
    {
        System.out.println("checkNet======================================");
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // This stays the reply when the manager is null or the checks below match nothing.
        String networkType = "GET_NET_TYPE_ERROR";
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
            {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                // The branch is entered only for an active network that is available and
                // connected. With no such network the reply keeps "GET_NET_TYPE_ERROR".
                if (activeNetInfo != null && activeNetInfo.isAvailable()
                        && activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
                {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        // Each listed subtype gives the name of its TelephonyManager constant. Any
                        // other mobile subtype keeps "GET_NET_TYPE_ERROR".
                        switch (activeNetInfo.getSubtype())
                        {
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                networkType = "NETWORK_TYPE_UNKNOWN";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkType = "NETWORK_TYPE_GPRS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkType = "NETWORK_TYPE_EDGE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                networkType = "NETWORK_TYPE_UMTS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                networkType = "NETWORK_TYPE_CDMA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                networkType = "NETWORK_TYPE_EVDO_0";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                networkType = "NETWORK_TYPE_EVDO_A";
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                networkType = "NETWORK_TYPE_1xRTT";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                networkType = "NETWORK_TYPE_HSDPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                networkType = "NETWORK_TYPE_HSUPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                networkType = "NETWORK_TYPE_HSPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkType = "NETWORK_TYPE_IDEN";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                networkType = "NETWORK_TYPE_EVDO_B";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = "NETWORK_TYPE_LTE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                networkType = "NETWORK_TYPE_EHRPD";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkType = "NETWORK_TYPE_HSPAP";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GSM:
                                networkType = "NETWORK_TYPE_GSM";
                                break;
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                networkType = "NETWORK_TYPE_TD_SCDMA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                                networkType = "NETWORK_TYPE_IWLAN";
                                break;
                            case TelephonyManager.NETWORK_TYPE_NR:
                                networkType = "NETWORK_TYPE_NR";
                                break;
                            default:
                                break;
                        }
                    }
                    else
                    {
                        // Each listed type gives the name of its ConnectivityManager constant. Any
                        // other type keeps the default.
                        switch (activeNetInfo.getType())
                        {
                            case ConnectivityManager.TYPE_WIFI:
                                networkType = "TYPE_WIFI";
                                break;
                            case ConnectivityManager.TYPE_MOBILE_MMS:
                                networkType = "TYPE_MOBILE_MMS";
                                break;
                            case ConnectivityManager.TYPE_MOBILE_SUPL:
                                networkType = "TYPE_MOBILE_SUPL";
                                break;
                            case ConnectivityManager.TYPE_MOBILE_DUN:
                                networkType = "TYPE_MOBILE_DUN";
                                break;
                            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                networkType = "TYPE_MOBILE_HIPRI";
                                break;
                            case ConnectivityManager.TYPE_WIMAX:
                                networkType = "TYPE_WIMAX";
                                break;
                            case ConnectivityManager.TYPE_BLUETOOTH:
                                networkType = "TYPE_BLUETOOTH";
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                networkType = "TYPE_ETHERNET";
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            networkType = "GET_NET_TYPE_EXCEPTION";
        }
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("networkType", networkType);
        callLuaFunctionWithString(listener, matchInfo);
    }

    public static void getDeviceMacAddress(int listener)
    {
        System.out.println("getDeviceMacAddress======================================");
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        String macAddress = "macAddress";
        WifiManager wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
        // If the WifiManager or its connection info is null, Lua receives the placeholder text
        // "macAddress".
        if (wifi != null)
        {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null)
                macAddress = info.getMacAddress();
        }
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("macAddress", macAddress);
        callLuaFunctionWithString(listener, matchInfo);
    }

    public static void getDeviceImei(int listener)
    {
        System.out.println("getDeviceImei======================================");
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        String imei = "imei";

        // When there is no context, the listener still gets a reply, with an empty "imei" value.
        if (act == null)
        {
            HashMap<String, String> matchInfo = new HashMap<String, String>();
            matchInfo.put("imei", "");
            callLuaFunctionWithString(listener, matchInfo);
            return;
        }

        // imei was set to "imei" just above, so every call that reaches this point sends
        // ANDROID_ID under the "imei" key.
        if (imei.equals("imei"))
        {
            imei = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("imei", imei);
        callLuaFunctionWithString(listener, matchInfo);
    }

    public static void getLocalIpAddress(int listener)
    {
        System.out.println("getLocalIpAddress======================================");
        String ipAddress = "";
        try
        {
            // This walks every address of every interface. The last non-loopback, non-link-local
            // address found wins, so the result depends on enumeration order. It stays empty when
            // there is no such address or when a SocketException is thrown.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress())
                    {
                        ipAddress = inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            System.out.println(ex.toString());
        }
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("localIp", ipAddress);

        callLuaFunctionWithString(listener, matchInfo);
    }

    public static void getUUID(int listener)
    {
        System.out.println("getUUID======================================");
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("uuId", UUID());

        callLuaFunctionWithString(listener, matchInfo);
    }

    /**
     * Returns the cached ID without touching the context once it has been loaded. ANDROID_ID is
     * read only while mUUID still equals "uuid".
     */
    public static String UUID()
    {
        if (!mUUID.equals("uuid"))
        {
            System.out.println("mUUID:" + mUUID);
            return mUUID;
        }
        else
        {
            Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            mUUID = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
            return mUUID;
        }
    }

    public static void getIsFirstSetUp(int listener)
    {
        HashMap<String, String> matchInfo = new HashMap<String, String>();
        matchInfo.put("isFirstSetup", isFirstSetup);

        callLuaFunctionWithString(listener, matchInfo);
    }

    // Reports "1" when the device looks like an emulator, "0" otherwise
    public static void isSxxxxxxxr(int listener)
    {
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();

        // A dial intent for a tel: URI is used to test whether any installed activity can handle
        // dialing.
        String call = "tel:" + "147741";
        Intent intent = new Intent();
        intent.setData(Uri.parse(call));
        intent.setAction(Intent.ACTION_DIAL);

        // If nothing resolves the dial intent, canCallPhone is false, and that alone makes the
        // reply "1".
        boolean canCallPhone = intent.resolveActivity(act.getPackageManager()) != null;
        System.out.println("canCallPhone = " + canCallPhone);

        // The operator name is only logged here. It is read again in the check below.
        System.out.println("getNetworkOperatorName = " + ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase());
        HashMap<String, String> xxrMatchInfo = new HashMap<String, String>();
        // A match on any single test gives "1". The tests are: a fingerprint starting with
        // "generic" or containing "vbox" or "test-keys"; known model substrings; serial "android";
        // a Genymotion manufacturer; brand and device both starting with "generic"; product
        // "google_sdk"; operator name "android"; or no dialer.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("MuMu")
                || Build.MODEL.contains("virtual")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")
                || !canCallPhone)
        {
            xxrMatchInfo.put("isSxxxxxxxr", "1");
        }
        else
        {
            xxrMatchInfo.put("isSxxxxxxxr", "0");
        }

        callLuaFunctionWithString(listener, xxrMatchInfo);
    }

    public static void callLuaFunctionWithString(final int listener, final HashMap<String, String> matchInfo)
    {
        JSONObject jsObject = new JSONObject();
        // Each map entry becomes a string field of the JSON object. If one put throws a
        // JSONException, it is printed and the loop goes on, so the other entries are still sent.
        for (Map.Entry<String, String> item : matchInfo.entrySet())
        {
            try
            {
                jsObject.put(item.getKey(), item.getValue());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // This runs on the caller's thread and sends the listener handle with the built object.
        Cocos2dxLuaJavaBridgeEx.callLuaFunction(listener, jsObject);
    }
}
