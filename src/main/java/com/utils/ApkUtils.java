/*
 * Static helpers around packages and the process: reading manifest meta-data, ending or restarting
 * the app, installing an APK file, launching another app with a URL as fallback, and reading the
 * device id. exit depends on SystemUtils.activity naming the screen in front. Each method that
 * kills its own process does so as its last step, so nothing after that call runs.
 */
package com.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.fenvilor.gamemaniasport.MainApplication;
import com.quatevel.DialogHelper;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ApkUtils {

    private static final String TAG = "ApkUtils";

    /**
     * The application's manifest meta-data value as text, or null when it is absent.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Meta-data values may be ints, booleans or strings, so any value is turned into text;
            // for example, an integer 7 comes back as "7".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogShow.e(TAG, null, e);
            return null;
        }
    }

    /**
     * Ends the screen in front and the app's process.
     */
    public static void exit() {
        // When no screen has been recorded yet, the method goes straight to the kill.
        if (SystemUtils.activity != null) {
            SystemUtils.activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the app's launch screen in a new, cleared task and ends this process.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK drops the app's existing screens, so the restart
        // begins from a single launch screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The process is killed right after the start request, so the launch screen comes up
        // without any of the old in-memory state.
        Process.killProcess(Process.myPid());
    }

    public static void restartAppAlert(Context context) {
        // The positive button restarts the app, and Cancel has no listener attached.
        DialogHelper.Confirm(context, "", "Restart the app now?", "OK",
                (dialog, which) -> restartApp(context), "Cancel", null);
    }

    /**
     * Hands the APK file to the package installer through the app's FileProvider.
     */
    public static void installApk(Context context, String path) {
        LogShow.i(TAG, "installApk " + path);
        // The authority is the package name plus ".fileprovider" and must match the provider the
        // app declares. A file outside that provider's paths makes getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer can read the content URI only with this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the installed app packageName (with uriPath as its VIEW data when given) and hands it
     * jsonData; when that app is not installed, url opens in the browser.
     */
    public static void openApp(Context context, String packageName, String uriPath, String url, String jsonData) {
        PackageManager pm = context.getPackageManager();
        // An empty or null uriPath selects the app's launcher intent. Otherwise a VIEW intent for
        // uriPath is built and limited to that one package.
        Intent intent = StringUtils.isEmpty(uriPath) ? pm.getLaunchIntentForPackage(packageName)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uriPath)).setPackage(packageName);
        // getLaunchIntentForPackage returns null for an app that is not installed, and
        // resolveActivity returns null when nothing handles the intent. Either case falls back to
        // url, and that intent carries no jsonData.
        if (intent != null && pm.resolveActivity(intent, 0) != null) {
            intent.putExtra("jsonData", jsonData);
        } else {
            LogShow.i(TAG, packageName + " is not installed, open " + url);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // NEW_TASK is always added, so any context can make this call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The phone's device id, or null without READ_PHONE_STATE.
     */
    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE, getDeviceId would throw a SecurityException, so null is
        // returned before reaching it.
        if (!MainApplication.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
