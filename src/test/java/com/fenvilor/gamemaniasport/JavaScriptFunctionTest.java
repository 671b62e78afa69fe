/*
 * Robolectric tests of the page bridge. Each test launches the game screen, takes the object
 * registered on its WebView under "GAME", calls it as the page would, and checks the effects
 * through shadows: started intents, dialogs, toasts, notifications, broadcasts, log lines, and the
 * JavaScript URLs loaded back into the WebView. launchGame, nextDialog, click, message, logged,
 * app and server come from TestSupport. Because the bridge's answers are read as the WebView's
 * last loaded URL, each check has to come straight after the action it expects.
 */
package com.fenvilor.gamemaniasport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.fenvilor.gamemaniasport.broadcast.DownloadManagerReceiver;
import com.fenvilor.gamemaniasport.webProxy.CrashMonitor;
import com.fenvilor.gamemaniasport.webProxy.JavaScriptFunction;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class JavaScriptFunctionTest extends TestSupport {

    private WebActivity game;

    /**
     * Also stores the launched screen in game, which lastPageCall and the screen assertions read.
     */
    private JavaScriptFunction bridge() {
        game = launchGame();
        return (JavaScriptFunction) shadowOf(game.webView).getJavascriptInterface("GAME");
    }

    /**
     * The bridge answers the page by loading "javascript:" URLs, so the newest one is its latest
     * answer.
     */
    private String lastPageCall() {
        return shadowOf(game.webView).getLastLoadedUrl();
    }

    @Test
    public void metaDataClipboardToastBrowserAndLog() {
        JavaScriptFunction bridge = bridge();
        // This build's MTA_CHANNEL meta-data is "googleplay", and a key that is absent gives null.
        assertEquals("googleplay", bridge.getMetaData("MTA_CHANNEL"));
        assertNull(bridge.getMetaData("NOT_THERE"));

        bridge.clipData("code 42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.toast("hello", Toast.LENGTH_LONG);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        bridge.openBrowser("https://other.example/news");
        // openBrowser starts a plain VIEW intent for the URL on the application.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/news", view.getDataString());

        bridge.log("page says hi");
        bridge.share(1, "img.png", "come and play");
        assertTrue(logged("page says hi"));
        // share is checked only through its log line, which lists type, url and content.
        assertTrue(logged("share:type=1,url=img.png,content=come and play"));
    }

    @Test
    public void deviceIdOnlyWithPhoneStatePermission() {
        JavaScriptFunction bridge = bridge();
        // The fake id is set on the shadow TelephonyManager, and with the permission granted it
        // comes back unchanged.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", bridge.getIMEI());
        // Once READ_PHONE_STATE is denied, the bridge returns null instead of reading the id.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(bridge.getIMEI());
    }

    @Test
    public void exitAppEndsTheScreenAndTheProcess() {
        bridge().exitApp();
        // Both effects of ApkUtils.exit are checked: the front screen finishes, and the shadow
        // records the process as killed.
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartAppAsksThenRestarts() {
        bridge().restartApp();
        // Passing null takes the first dialog shown, and the restart happens only after its
        // positive button.
        AlertDialog confirm = nextDialog(null);
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK must be set so the restart replaces the game's task rather than stacking on
        // it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void badgeCountGoesToTheLauncher() {
        // Registers a receiver for the badge action, as a launcher would.
        ComponentName launcher = new ComponentName("com.launcher", "com.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        bridge().showBadger(5);
        // The broadcast must carry the count 5 in its "badge_count" extra.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()) && intent.getIntExtra("badge_count", 0) == 5));
    }

    @Test
    public void alertAnswersThePageFunction() {
        JavaScriptFunction bridge = bridge();
        bridge.alert("Quit?", "Leave the table", "Yes", "No", "onQuit");
        AlertDialog first = nextDialog(null);
        assertEquals("Leave the table", message(first));
        click(first, DialogInterface.BUTTON_POSITIVE);
        // The page function is named by the last argument and receives a quoted JSON string, and
        // the positive button gives result true.
        assertEquals("javascript:onQuit('{\"result\":true}')", lastPageCall());
        bridge.alert("Quit?", "Leave the table", "Yes", "No", "onQuit");
        // nextDialog(first) skips the dialog already handled, so the newer one is clicked, and its
        // negative button gives false.
        click(nextDialog(first), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:onQuit('{\"result\":false}')", lastPageCall());
    }

    @Test
    public void downloadedFileIsInstalledWhenComplete() {
        // Points the public directories into the emulated external storage, so the request's
        // destination resolves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        long id = bridge().downloadFile(server.getUrl() + "bonus.apk", "Bonus", "A bonus game");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("Bonus", shadowOf(request).getTitle());
        // Marks the download as finished in the shadow, as if the system had completed it.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Delivers the completion broadcast by hand with the same id, as DownloadManager would.
        new DownloadManagerReceiver().onReceive(app,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install target is the file under Download named after the URL's last path segment.
        assertTrue(install.getDataString(), install.getDataString().endsWith("/Download/bonus.apk"));
    }

    @Test
    public void openAppStartsAnInstalledAppElseTheUrl() {
        ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
        // A fake installed app with a launcher activity, so getLaunchIntentForPackage can find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        JavaScriptFunction bridge = bridge();

        // An empty uriPath takes the launcher-intent path, and jsonData travels as the "jsonData"
        // extra.
        bridge.openApp("com.other.game", "", "https://other.example/get", "{\"room\":3}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(other, started.getComponent());
        assertEquals("{\"room\":3}", started.getStringExtra("jsonData"));

        bridge.openApp("com.missing.game", "", "https://other.example/get", "{}");
        // For a package that is not installed, the fallback URL is opened instead.
        assertEquals("https://other.example/get", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void missedHeartbeatsShowTheRestartDialog() throws Exception {
        JavaScriptFunction bridge = bridge();
        bridge.onThrob(20);
        // Reflection reaches the bridge's private crashMonitor, so the last heartbeat time can be
        // set by hand.
        java.lang.reflect.Field field = JavaScriptFunction.class.getDeclaredField("crashMonitor");
        field.setAccessible(true);
        ((CrashMonitor) field.get(bridge)).updateTimer(System.currentTimeMillis() - 61000);
        AlertDialog restart = nextDialog(null);
        assertEquals(app.getString(R.string.error_restart), message(restart));
        click(restart, DialogInterface.BUTTON_POSITIVE);
        // Pressing the dialog's button finishes the game screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void sendNotificationShowsTheJsonItem() {
        // The JSON "id" 5 becomes the notification id, and the "open" value is put on the tap
        // intent as an extra.
        bridge().sendNotification("{\"id\":5,\"title\":\"Jackpot\",\"text\":\"Come back\",\"ticker\":\"t\",\"subText\":\"s\","
                + "\"open\":\"slotsng://open?room=2\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Jackpot", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("slotsng://open?room=2", click.getStringExtra("open"));
    }

    @Test
    public void orientationHistoryAndReload() throws Exception {
        JavaScriptFunction bridge = bridge();
        // The game screen starts in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // With the device set to landscape, setScreenOrientation(1) must request portrait.
        bridge.setScreenOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        // The flag is cleared first, so the assertion shows that clearHistory set it.
        game.isClearHistory = false;
        bridge.clearHistory();
        assertTrue(game.isClearHistory);
        // The page calls the bridge on the WebView's own thread, not the UI thread.
        Thread page = new Thread(bridge::reload);
        page.start();
        page.join();
        // No reload has happened yet: the call from the page's thread was posted to the main
        // looper, which has not run.
        assertEquals(0, shadowOf(game.webView).getReloadInvocations());
        // Running the main looper's queue carries out the posted reload exactly once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(game.webView).getReloadInvocations());
    }

    @Test
    public void firebaseEventAndUmengGameAnalytics() {
        JavaScriptFunction bridge = bridge();
        bridge.sendFirebaseEvent("{\"eventName\":\"UserCheckin\",\"eventValue\":\"1231231\"}");
        // The event's eventValue shows up under the key "value" in the logged Bundle.
        assertTrue(logged("logEvent UserCheckin Bundle[{value=1231231}]"));
        bridge.onProfileSignIn("user1", "facebook");
        bridge.onProfileSignOff();
        bridge.buy("chips", 2, 1.5);
        bridge.pay(9.99, 1000, 1);
        bridge.payAndBuy(4.99, "chips", 3, 1.5, 2);
        bridge.exchange(1, "USD", 100, 1, "gold");
        bridge.use("chips", 1, 1.5);
        bridge.bonus(50, 1);
        bridge.bonusItem("chips", 2, 1.5, 3);
        // Every call above must leave a log line containing its text, and the assertion message
        // names any line that is missing. Numbers declared as double print with a decimal, so coin
        // 1000 appears as 1000.0.
        for (String call : new String[]{"onProfileSignIn user1 facebook", "onProfileSignOff", "buy item=chips amount=2",
                "pay cash=9.99 coin=1000.0", "pay cash=4.99 item=chips amount=3", "exchange cash=1.0 currency=USD",
                "use item=chips amount=1", "bonus coin=50.0 trigger=1", "bonus item=chips amount=2 price=1.5 trigger=3"}) {
            assertTrue(call, logged(call));
        }
    }

    @Test
    public void facebookLoginStateAndResults() {
        JavaScriptFunction bridge = bridge();
        // With no current token, the login state is null.
        assertNull(bridge.FBCheckloginState());
        bridge.FBLogin();
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // A cancelled login result makes the bridge call FBCancel() on the page.
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:FBCancel()", lastPageCall());

        // Installs a current token for user7 with the app's own Facebook app id.
        AccessToken.setCurrentAccessToken(new AccessToken("token", app.getString(R.string.facebook_app_id), "user7",
                Collections.singleton("public_profile"), null, null, null, null, null));
        assertTrue(bridge.FBCheckloginState().contains("user7"));
        bridge.FBLogin();
        // With a token present, FBLogin answers through a task on the main looper, so the looper
        // is run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(lastPageCall().startsWith("javascript:FBSuccess('{") && lastPageCall().contains("user7"));
        bridge.FBLogOut();
        // FBLogOut clears the current token.
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
