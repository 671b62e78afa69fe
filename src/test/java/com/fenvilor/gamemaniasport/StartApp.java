/*
 * Drives one full launch by hand and prints each step: the main screen, the start-up screen, a
 * permission answer if one is requested, and then whichever of a dialog, the game screen or
 * nothing follows. Log lines go to standard output as they happen. The server folder comes from
 * the serverFolder system property. After permissions, the main looper is pumped until the
 * start-up screen starts an activity, shows an AlertDialog or twenty seconds pass. The recursive
 * texts helper renders screens, dialogs and custom notification views as one line each.
 */
package com.fenvilor.gamemaniasport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): does the host's part for one launch of the app, against the stand-in game
 * server serving stubs/server (or -DserverFolder=...), and prints what a person would see. It
 * asserts nothing and is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Logs recorded before the stream was set are printed first, then later ones go straight
        // to standard output.
        ShadowLog.getLogs().forEach(item -> System.out.println(item.tag + ": " + item.msg));
        ShadowLog.stream = System.out;
        // Without the serverFolder property the path stubs/server is taken relative to the working
        // directory.
        GameServer server = new GameServer(new File(System.getProperty("serverFolder", "stubs/server")), 0);
        server.pointAppHere();
        Application app = RuntimeEnvironment.getApplication();

        // Robolectric records started activities without launching them, so MainActivity's started
        // intent is replayed to build StartUpActivity.
        Activity main = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        StartUpActivity startUp = show(Robolectric.buildActivity(StartUpActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get());
        ShadowActivity.PermissionsRequest asked = shadowOf(startUp).getLastRequestedPermission();
        // Null when nothing was requested, for instance when the permissions were already held.
        if (asked != null) {
            System.out.println("== Permissions asked and granted: " + Arrays.toString(asked.requestedPermissions));
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // The grant results must line up with requestedPermissions, one PERMISSION_GRANTED per
            // entry.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(startUp).getNextStartedActivity(); // the system's permission screen, now answered
            startUp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }

        // The deadline is twenty seconds, and the loop stops earlier once an activity is started
        // or an AlertDialog is showing.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(startUp).peekNextStartedActivity() == null && !dialogShown() && System.currentTimeMillis() < end) {
            // idle runs tasks posted to the main looper, such as network answers; the sleep leaves
            // background threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The dialog is checked first, so it is the one reported when both a dialog and a started
        // activity exist.
        if (dialogShown()) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("== Dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        } else if (shadowOf(startUp).peekNextStartedActivity() != null) {
            WebActivity game = show(Robolectric.buildActivity(WebActivity.class,
                    shadowOf(startUp).getNextStartedActivity()).setup().get());
            System.out.println("== The WebView loads: " + shadowOf(game.webView).getLastLoadedUrl());
        } else {
            // isFinishing tells a start-up screen that closed from one still waiting.
            System.out.println("== The app closed" + (startUp.isFinishing() ? "" : " nothing, it still waits"));
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // Custom RemoteViews are inflated with apply so their texts can be read; other
            // notifications print their title and text extras.
            System.out.println("== Notification: " + (notification.contentView != null
                    ? texts(notification.contentView.apply(app, null), new StringBuilder())
                    : notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT)));
        }
        server.stop();
    }

    private static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts, so a progress dialog or a dismissed dialog does not
        // end the wait.
        return dialog instanceof AlertDialog && dialog.isShowing();
    }

    /**
     * Returns the same activity so it can be assigned while it is being printed.
     */
    private static <T extends Activity> T show(T activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName()
                + texts(activity.getWindow().getDecorView(), new StringBuilder()));
        return activity;
    }

    /**
     * The texts of the visible views, buttons in brackets.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        // A hidden view is skipped together with its whole subtree, whether it is INVISIBLE or
        // GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Button extends TextView, so buttons reach this branch too: a button reading OK adds
            // " [OK]", while a label reading OK adds " \"OK\"".
            out.append(view instanceof Button ? " [" + text + "]" : " \"" + text + "\"");
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the output follows the layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
