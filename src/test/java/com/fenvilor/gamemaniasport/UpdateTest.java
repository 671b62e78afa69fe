/*
 * Tests the update flow driven by version.xml. It covers a full download with the unknown-sources
 * prompt, a patch merged with the installed APK, optional and mandatory dialogs, failed downloads,
 * an unreadable version.xml, cleanup of update files, and crash logs. Crash logs are written by
 * SimpleUncaughtExceptionHandler and uploaded on the next start. Each test puts its files in the
 * served folder first, starts the screens through TestSupport, clicks through dialogs with
 * nextDialog and click, and then waits for an install intent or a game start. Since one test sends
 * the app's API to an unreachable address, the server settings are restored after each test.
 */
package com.fenvilor.gamemaniasport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.utils.FileFormatUtils;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class UpdateTest extends TestSupport {

    @After
    public void restoreServerSettings() {
        // Runs even when a test fails before restoring the settings itself, so the next test
        // reaches the server again.
        server.pointAppHere();
    }

    private StartUpActivity startUpWithVersion(int versionCode, int minVersionCode) throws Exception {
        // version.xml must be written before start, because the update check reads it during
        // startUp.
        writeVersionXml(versionCode, minVersionCode);
        grantStartPermissions();
        return startUp();
    }

    /**
     * An install is recognised as ACTION_VIEW with the package-archive MIME type on a URI ending
     * in autoupdate.apk.
     */
    private Intent waitForInstall(StartUpActivity startUp) {
        waitFor(() -> shadowOf(startUp).peekNextStartedActivity() != null);
        Intent install = shadowOf(startUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/autoupdate.apk"));
        return install;
    }

    @Test
    public void fullUpdateAsksForInstallPermissionThenInstallsTheApk() throws Exception {
        // The served folder holds no 1_2.patch: the server's 404 leads to the full-package dialog.
        FileUtils.write(new File(serverFolder, "autoupdate.apk"), "new apk", StandardCharsets.UTF_8);
        // With installs from unknown sources not allowed, the app first shows a prompt leading to
        // the settings screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        StartUpActivity startUp = startUpWithVersion(2, 1);
        // null accepts the first showing AlertDialog.
        AlertDialog update = nextDialog(null);
        assertEquals(String.format(app.getString(R.string.update_tip_content), app.getString(R.string.app_name)), message(update));
        assertEquals(app.getString(R.string.update_tip_btn_update), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.update_tip_btn_cancel), update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(update, DialogInterface.BUTTON_POSITIVE);

        // The prompt must be a different dialog from the update dialog.
        AlertDialog prompt = nextDialog(update);
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(startUp).getNextStartedActivityForResult();
        // The prompt opens the unknown-sources settings for a result; returning RESULT_OK lets the
        // install go on.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        shadowOf(startUp).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());

        waitForInstall(startUp);
        // The downloaded file must match what the server served.
        assertEquals("new apk", FileUtils.readFileToString(apkDirectoryFile("autoupdate.apk"), StandardCharsets.UTF_8));
    }

    @Test
    public void patchUpdateMergesTheInstalledApkWithThePatch() throws Exception {
        // Plain byte arrays serve as the old and new APK contents, since the patch works only on
        // bytes.
        byte[] oldApk = "installed apk, version one of the game".getBytes(StandardCharsets.UTF_8);
        byte[] newApk = "installed apk, version two of the game, patched".getBytes(StandardCharsets.UTF_8);
        File installed = new File(app.getCacheDir(), "base.apk");
        FileUtils.writeByteArrayToFile(installed, oldApk);
        // sourceDir points the app at this file as the installed APK that the patch is applied to.
        app.getApplicationInfo().sourceDir = installed.getPath();
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // Diff.diff writes a bsdiff patch from oldApk to newApk, and it is stored as 1_2.patch,
        // the name the app requests for this update.
        Diff.diff(oldApk, newApk, patch);
        FileUtils.writeByteArrayToFile(new File(serverFolder, "1_2.patch"), patch.toByteArray());
        // The install permission is already granted, so no prompt comes between the choice and the
        // install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        StartUpActivity startUp = startUpWithVersion(2, 1);
        AlertDialog choice = nextDialog(null);
        // When a patch is available, the negative button offers the patch update.
        assertEquals("Less data update", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(choice, DialogInterface.BUTTON_NEGATIVE);

        waitForInstall(startUp);
        // A byte-for-byte match with newApk shows the patch was merged with the installed file.
        assertArrayEquals(newApk, FileUtils.readFileToByteArray(apkDirectoryFile("autoupdate.apk")));
    }

    @Test
    public void declinedOptionalUpdateOpensTheGame() throws Exception {
        StartUpActivity startUp = startUpWithVersion(2, 1);
        // With no patch served, the negative button cancels the update, and declining an optional
        // update opens the game.
        click(nextDialog(null), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(WebActivity.class.getName(), shadowOf(startUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mandatoryUpdateHasNoCancel() throws Exception {
        // minVersionCode 2 is above the installed version, which makes the update mandatory.
        startUpWithVersion(3, 2);
        AlertDialog update = nextDialog(null);
        // The cancel button stays in the dialog but is hidden.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void failedDownloadOffersRetryAndCancelGoesOn() throws Exception {
        // Nothing here writes autoupdate.apk into the served folder, so the download fails.
        StartUpActivity startUp = startUpWithVersion(2, 1);
        AlertDialog update = nextDialog(null);
        click(update, DialogInterface.BUTTON_POSITIVE);
        AlertDialog failed = nextDialog(update);
        assertEquals(app.getString(R.string.update_tip_content_unsuccessful), message(failed));
        assertEquals(app.getString(R.string.update_tip_btn_try_agin), failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(failed, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(WebActivity.class.getName(), shadowOf(startUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableVersionXmlClosesTheApp() throws Exception {
        // The truncated XML cannot be parsed.
        FileUtils.write(new File(serverFolder, "version.xml"), "<update><versionCode>2", StandardCharsets.UTF_8);
        grantStartPermissions();
        StartUpActivity startUp = startUp();
        waitFor(startUp::isFinishing);
        // The app kills its own process and starts no other screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(startUp).getNextStartedActivity());
    }

    @Test
    public void goingOnToTheGameDeletesTheUpdateFiles() throws Exception {
        File apk = apkDirectoryFile("autoupdate.apk");
        File patch = apkDirectoryFile("1_2.patch");
        File other = apkDirectoryFile("keep.txt");
        // Of these three files only the two update files are expected to be deleted; keep.txt must
        // stay.
        for (File file : new File[]{apk, patch, other}) {
            FileUtils.write(file, "x", StandardCharsets.UTF_8);
        }
        launchGame();
        // Deletion happens in the background during launch, so the test polls.
        waitFor(() -> !apk.exists() && !patch.exists());
        assertTrue(other.exists());
    }

    @Test
    public void crashLogIsWrittenAndUploadedOnTheNextStart() throws Exception {
        // error.log can't be written: the app restarts all the same.
        File log = new File(FileFormatUtils.getMainDirectory(), "error.log");
        // Creating a directory at the log's path makes writing error.log fail, and the handler
        // must still restart the app.
        assertTrue(log.mkdirs());
        new SimpleUncaughtExceptionHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Removing the directory lets the second crash write a real log file.
        assertTrue(log.delete());

        new SimpleUncaughtExceptionHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String report = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
        assertTrue(report.contains("IllegalStateException: boom"));
        // The check looks only for the text SDK beyond the exception line.
        assertTrue(report.contains("SDK"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restart begin a fresh task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        launchGame();
        // The log is uploaded on the next start and deleted once the upload succeeds.
        waitFor(() -> !log.exists());
        // The server stores uploads as files named crash-*, and the check reads the last one
        // listFiles returns.
        File[] uploads = serverFolder.listFiles((dir, name) -> name.startsWith("crash-"));
        assertTrue(FileUtils.readFileToString(uploads[uploads.length - 1], StandardCharsets.UTF_8).contains("boom"));
    }

    @Test
    public void crashLogStaysOnNetworkFailureAndAnEmptyOneIsDeleted() throws Exception {
        File log = new File(FileFormatUtils.getMainDirectory(), "error.log");
        FileUtils.write(log, "trace", StandardCharsets.UTF_8);
        // Port 1 on the loopback address is expected to refuse the connection, so the upload fails
        // and the log is kept.
        System.setProperty("BASE_API_URL", "http://127.0.0.1:1/main/");
        launchGame();
        waitFor(() -> logged("upload error file failure"));
        assertTrue(log.exists());
        server.pointAppHere();

        // An empty log is deleted without being sent.
        FileUtils.write(log, "", StandardCharsets.UTF_8);
        ShadowLog.reset();
        // startServer is called by hand to reset the folder and static flags before the second
        // launch, as a new test would.
        startServer();
        launchGame();
        // By the time the game opens, the empty log is already gone.
        assertFalse(log.exists());
        // No upload answer was logged, confirming nothing was sent.
        assertFalse(logged("onResponse"));
    }
}
