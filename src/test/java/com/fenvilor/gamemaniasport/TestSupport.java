/*
 * Base class for the Robolectric tests. Before each test it refills the served folder from
 * stubs/server and resets static state in AppUpdateManage and FileProvider, which would otherwise
 * carry over between tests. One GameServer and its temporary folder are created on the first test
 * and kept in static fields afterwards. The helpers cover granting start permissions, writing
 * version.xml, launching the start-up and game screens, and reading dialogs and logs. waitFor is
 * the base of most of them: it pumps the main looper until a condition holds or a deadline passes.
 */
package com.fenvilor.gamemaniasport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quatevel.AppUpdateManage;
import com.utils.FileFormatUtils;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app under Robolectric against the stand-in game server from stubs/, which serves a
 * copy of stubs/server made for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * Static so that one server and folder serve every test class within the same JVM.
     */
    protected static File serverFolder;
    protected static GameServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Created only once; later tests reuse the same server and folder.
        if (server == null) {
            serverFolder = java.nio.file.Files.createTempDirectory("gameserver").toFile();
            server = new GameServer(serverFolder, 0);
            server.pointAppHere();
        }
        // Emptying the folder first removes files an earlier test wrote, such as version.xml,
        // patches or crash uploads.
        FileUtils.cleanDirectory(serverFolder);
        FileUtils.copyDirectory(new File("stubs/server"), serverFolder);
        app = RuntimeEnvironment.getApplication();
        // AppUpdateManage lets one check through per process; each test is a new start.
        java.lang.reflect.Field checked = AppUpdateManage.class.getDeclaredField("isCheckUpdate");
        checked.setAccessible(true);
        // The field is static, so null is passed as the target object.
        checked.set(null, false);
        // FileProvider keeps the storage roots it has seen; Robolectric gives each test new ones.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    protected void grantStartPermissions() {
        // These are the three permissions the start-up screen asks for; granting them before start
        // skips the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Writes version.xml with the given codes; UpdateTest uses (2, 1) for an optional update and
     * (3, 2) for one with no cancel button.
     */
    protected static void writeVersionXml(int versionCode, int minVersionCode) throws IOException {
        FileUtils.write(new File(serverFolder, "version.xml"), "<update><versionCode>" + versionCode
                + "</versionCode><version>1.0</version><url>${server}autoupdate.apk</url><minVersionCode>"
                + minVersionCode + "</minVersionCode><appurl>${server}game.html</appurl></update>", StandardCharsets.UTF_8);
    }

    /**
     * Runs the main looper until the condition holds (the app's network calls answer on it).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The fifteen-second limit makes a condition that never holds fail with "timed out"
        // instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs pending main-looper tasks and then sleeps 20 ms so background
            // threads can post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts StartUpActivity as MainActivity does and waits until the update check has an answer.
     */
    protected StartUpActivity startUp() {
        // MainActivity is set up only to obtain the intent it starts next.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(StartUpActivity.class, next).setup().get();
    }

    /**
     * The whole start: permissions granted, version.xml read, the game screen created.
     */
    protected WebActivity launchGame() {
        grantStartPermissions();
        return gameOf(startUp());
    }

    /**
     * Waits until the start-up screen opens the game and creates it.
     */
    protected static WebActivity gameOf(StartUpActivity startUp) {
        // getNextStartedActivity consumes the intent, so later peeks see only starts made after
        // it.
        waitFor(() -> shadowOf(startUp).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(startUp).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits for a dialog of the app (not the progress dialog) other than previous.
     */
    protected static AlertDialog nextDialog(Dialog previous) {
        // The comparison is by identity, so passing null accepts any showing AlertDialog, while
        // passing the last dialog requires a newer one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        // android.R.id.message is the id of the message text view in AlertDialog layouts.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs work the button handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean logged(String text) {
        // String.valueOf turns a null message into "null"; all logs recorded since the last reset
        // are searched.
        return ShadowLog.getLogs().stream().anyMatch(item -> String.valueOf(item.msg).contains(text));
    }

    protected static File apkDirectoryFile(String name) {
        // Files here live in the app's APK directory, where update downloads are kept.
        return new File(FileFormatUtils.getAPKDirectory(), name);
    }
}
