/*
 * Holds the two static references the rest of the app reads, the front screen and the application
 * context. It also offers helpers for Back, network state and settings, running processes and a
 * closing alert. The statics are plain fields without locking, so each holds whatever was assigned
 * last.
 */
package com.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.quatevel.DialogHelper;

import java.util.List;

public class SystemUtils {

    /**
     * The screen in front; each screen sets it in onCreate.
     */
    public static Activity activity;

    /**
     * The application's context, set by MainApplication.
     */
    public static Context context;

    /**
     * What Back does on the app's screens: the task goes to the back, no screen closes.
     */
    public static void hook(Activity activity) {
        // Passing true moves the task back whichever screen is in front, so Back never ends a
        // screen.
        activity.moveTaskToBack(true);
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network, the info is null, and that counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Opens the system's network settings; the activity gets requestCode back in onActivityResult.
     */
    public static void settingNetwork(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
    }

    public static boolean isProessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list is treated as no match, and the name has to equal a process name exactly.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * May be called from any thread: the dialog is shown on the UI thread of the screen in front,
     * and its button ends the app.
     */
    public static void showAlertExit(String title, String message, String button) {
        // Reads the front screen once, so the thread and the dialog belong to the same screen even
        // if the field changes in the meantime.
        final Activity front = activity;
        // The single button runs ApkUtils.exit, and no second button is given.
        front.runOnUiThread(() -> DialogHelper.Confirm(front, title, message, button,
                (dialog, which) -> ApkUtils.exit(), null, null));
    }
}
