/*
 * Process-wide setup that runs when the application starts. It starts Umeng analytics with a
 * one-minute session continuation and stores the application context in SystemUtils.context. It
 * then logs a JSON device summary, installs SimpleUncaughtExceptionHandler for all threads, starts
 * Facebook app events, and tags Firebase Analytics with the MTA_CHANNEL manifest metadata before
 * the flavor-specific SDK setup. The static helpers build the device summary: getDeviceInfo picks
 * an identifier through a fallback chain, getMac chooses a MAC lookup by API level, and
 * checkPermission guards the calls that need permissions.
 */
package com.fenvilor.gamemaniasport;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gamemania.flavors.FlavorConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.utils.ApkUtils;
import com.utils.LogShow;
import com.utils.SystemUtils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

public class MainApplication extends MultiDexApplication {

    private static final String TAG = "MainApplication";


    @Override
    public void onCreate() {

        super.onCreate();

        UMConfigure.init(getApplicationContext(), 1, null);
        // 1000 * 60 = 60000 ms, so coming back within a minute of leaving continues the same Umeng
        // session.
        MobclickAgent.setSessionContinueMillis(1000 * 60);

        SystemUtils.context = getApplicationContext();

        LogShow.i(TAG, getDeviceInfo(getApplicationContext()));
        MobclickAgent.onEvent(getApplicationContext(), "open android app");

        // This replaces the existing default handler without chaining to it. From here on, an
        // uncaught exception on any thread goes to the crash-file writer, which restarts the app.
        Thread.setDefaultUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler(this));

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AppEventsLogger.newLogger(getApplicationContext()).logEvent("open android app");


        String channelValue = ApkUtils.getMetaData(getApplicationContext(), "MTA_CHANNEL");
        LogShow.i(TAG, channelValue);
        FirebaseAnalytics.getInstance(getApplicationContext()).setUserProperty("channel", channelValue);

        FlavorConfig.getInstance().initFlavorSDK(this);

    }


    /**
     * Returns a JSON string with "mac" and "device_id", or null if anything throws. device_id
     * falls back in order: the telephony device ID (only with READ_PHONE_STATE), then the MAC,
     * then Settings.Secure.ANDROID_ID. For example, with no phone permission and an empty MAC,
     * ANDROID_ID is used.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id;
            if (checkPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            } else {
                device_id = null;
            }

            String mac = getMac(context);
            // The MAC is stored as found, even when empty. A null value makes JSONObject.put drop
            // the "mac" key instead of storing it.
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * 获取MAC地址
     */
    public static String getMac(Context context) {
        if (context == null) {
            return "";
        }
        String strMac = null;

        // Below Android 6.0 the WifiManager route is used directly. From 6.0 on, the network
        // interfaces are read first, and WifiManager is only a fallback when that yields an empty
        // result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            strMac = getMacBySystemInterface(context);
        } else {

            strMac = getMacByJavaAPI();
            if (TextUtils.isEmpty(strMac)) {
                strMac = getMacBySystemInterface(context);
            }
        }
        return strMac;
    }

    /**
     * 根据JAVA接口获取MAC地址
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getMacByJavaAPI() {
        // Takes the first interface named wlan0 or eth0 and formats its hardware address. Returns
        // null if no interface matches, if that interface has no address, or on any error; later
        // interfaces are not tried once a match is found.
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = netInterfaces.nextElement();

                if (!"wlan0".equals(netInterface.getName())
                        && !"eth0".equals(netInterface.getName())) {
                    continue;
                }

                byte[] address = netInterface.getHardwareAddress();

                if (address == null || address.length == 0) {
                    return null;
                }

                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A and 0xFF
                // give "0A:FF:". The trailing colon is then removed and the result lowercased to
                // "0a:ff".
                for (byte b : address) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String mac = buf.toString();
                return mac.toLowerCase(Locale.getDefault());
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 根据系统接口获取MAC地址
     *
     * @param context
     */
    private static String getMacBySystemInterface(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Reads the current connection's MAC only when ACCESS_WIFI_STATE is granted. It
            // returns "" when the permission is missing, the context is null, or anything throws.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (checkPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            } else {
                return "";
            }

        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * 检查是否有某项权限
     *
     * @param context    上下文信息
     * @param permission 权限的名称，比如：android.permission.ACCESS_WIFI_STATE,
     * @return true--->有该权限，false--->无该权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Returns false for a null context. From Android 6.0 it calls Context.checkSelfPermission
        // through reflection and treats any reflection failure as not granted. Earlier versions
        // ask PackageManager whether this package holds the permission.
        if (context == null) {
            return false;
        }
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Throwable e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }

}
