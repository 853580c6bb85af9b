/*
 * Drives each DevicesUtils helper the way Lua does, with a listener handle, and reads the JSON
 * reply from what the Lua bridge prints. Each test builds a fresh AppActivity first, so the
 * helpers find a context and the first-start flag. It sets a known ANDROID_ID. The tests then
 * change what Robolectric reports for build facts, networks, Wi-Fi, telephony and intent
 * resolution, and check the fields that Lua receives.
 */
package com.meldelia.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meldelia.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.IntConsumer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DevicesUtilsTest
{
    private Activity activity;

    @Before
    public void startGame()
    {
        // mUUID is static and outlives a single test, so it is reset before each one and
        // uuidIsReadOnceThenCached starts from the same value every time.
        DevicesUtils.mUUID = "uuid";
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The ANDROID_ID is written after setup, so any value the helpers read later is this fixed
        // "a1b2c3".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /** Calls the helper as Lua does, with listener 7, and returns the reply Lua receives. */
    private static JSONObject reply(IntConsumer helper) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so the reply is there as soon as
        // the helper returns.
        System.setOut(new PrintStream(captured, true));
        try
        {
            helper.accept(7);
        }
        finally
        {
            // Restoring standard output in finally keeps later tests and the test runner's own
            // output from landing in this buffer when a helper throws.
            System.setOut(out);
        }
        String prefix = "Lua listener 7 <- ";
        for (String line : captured.toString().split("\n"))
        {
            // Only the first line with listener 7's prefix is parsed; other output, such as log
            // lines that ShadowLog may echo, is skipped.
            if (line.startsWith(prefix))
            {
                return new JSONObject(line.substring(prefix.length()));
            }
        }
        throw new AssertionError("no reply to listener 7 in: " + captured);
    }

    private void activeNetwork(NetworkInfo info)
    {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private static NetworkInfo connected(int type, int subtype)
    {
        // The info is built as connected, so each test's network differs only in its type and
        // subtype.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void buildFactsReachLua() throws Exception
    {
        ShadowBuild.setModel("Pixel 8");
        assertEquals(Build.VERSION.RELEASE, reply(DevicesUtils::getSystemVersion).getString("systemVersion"));
        assertEquals("Pixel 8", reply(DevicesUtils::getDeviceModel).getString("deviceModel"));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() throws Exception
    {
        activeNetwork(connected(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("true", reply(DevicesUtils::getNetWorkState).getString("state"));
        // With no active network the state must become "false", which shows the helper reads the
        // network again on every call instead of keeping its first answer.
        activeNetwork(null);
        assertEquals("false", reply(DevicesUtils::getNetWorkState).getString("state"));
    }

    @Test
    public void checkNetClassifiesTheActiveNetwork() throws Exception
    {
        activeNetwork(null);
        assertEquals("GET_NET_TYPE_ERROR", reply(DevicesUtils::checkNet).getString("networkType"));
        activeNetwork(connected(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("TYPE_WIFI", reply(DevicesUtils::checkNet).getString("networkType"));
        // For a mobile network the reply names the subtype, not the type, as these two cases show:
        // UMTS and LTE give different strings.
        activeNetwork(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("NETWORK_TYPE_UMTS", reply(DevicesUtils::checkNet).getString("networkType"));
        activeNetwork(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("NETWORK_TYPE_LTE", reply(DevicesUtils::checkNet).getString("networkType"));
    }

    @Test
    public void macAddressComesFromTheWifiConnection() throws Exception
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("02:11:22:33:44:55", reply(DevicesUtils::getDeviceMacAddress).getString("macAddress"));
    }

    @Test
    public void imeiIsTheAndroidIdOrEmptyWithoutContext() throws Exception
    {
        assertEquals("a1b2c3", reply(DevicesUtils::getDeviceImei).getString("imei"));
        Field context = Cocos2dxActivity.class.getDeclaredField("sContext");
        context.setAccessible(true);
        // Clearing the static context makes Cocos2dxActivity.getContext() return null, and the
        // helper must then reply with an empty string instead of throwing.
        context.set(null, null);
        assertEquals("", reply(DevicesUtils::getDeviceImei).getString("imei"));
    }

    @Test
    public void localIpIsNoLoopbackAddress() throws Exception
    {
        String ip = reply(DevicesUtils::getLocalIpAddress).getString("localIp");
        // The host may have no usable interface, so an empty reply is accepted and only a
        // non-empty address is checked.
        if (!ip.isEmpty())
        {
            assertFalse(ip, InetAddress.getByName(ip).isLoopbackAddress());
        }
    }

    @Test
    public void uuidIsReadOnceThenCached() throws Exception
    {
        assertEquals("a1b2c3", reply(DevicesUtils::getUUID).getString("uuId"));
        // Changing ANDROID_ID after the first call must not change the second reply, which shows
        // the value is kept after the first read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff");
        assertEquals("a1b2c3", reply(DevicesUtils::getUUID).getString("uuId"));
    }

    @Test
    public void firstSetupIsOneOnlyOnTheFirstStart() throws Exception
    {
        assertEquals("1", reply(DevicesUtils::getIsFirstSetUp).getString("isFirstSetup"));
        // A second launch finds "started" already stored by the first, so AppActivity now sets
        // isFirstSetup to "0".
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("0", reply(DevicesUtils::getIsFirstSetUp).getString("isFirstSetup"));
    }

    @Test
    public void emulatorCheck() throws Exception
    {
        // These four settings together give "1". The next step changes only whether a dialer
        // resolves.
        ShadowBuild.setFingerprint("brand/phone/phone:15/AP3A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setSerial("8A1X0B2C");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        assertEquals("1", reply(DevicesUtils::isSxxxxxxxr).getString("isSxxxxxxxr"));

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        // Once a dial intent for this number resolves to an activity, the reply turns to "0" with
        // every other setting unchanged.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:147741")), dialer);
        assertEquals("0", reply(DevicesUtils::isSxxxxxxxr).getString("isSxxxxxxxr"));

        // A generic fingerprint brings the reply back to "1" even though the dialer is still
        // there.
        ShadowBuild.setFingerprint("generic/sdk/generic:15/AP3A/1:user/release-keys");
        assertEquals("1", reply(DevicesUtils::isSxxxxxxxr).getString("isSxxxxxxxr"));
    }

    @Test
    public void updateAppApkHandsTheAddressToTheSystem()
    {
        DevicesUtils.updateAppApk("https://downloads.example.com/game.apk");
        // The helper must start an activity from the game activity, and this reads the intent it
        // handed over.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://downloads.example.com/game.apk"), started.getData());
    }
}
