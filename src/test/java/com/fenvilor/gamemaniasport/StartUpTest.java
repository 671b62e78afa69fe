/*
 * Tests the start sequence: SDK setup done when the application starts, the launch through
 * MainActivity and StartUpActivity to the game's WebActivity, refused permissions, the detour
 * through wireless settings when offline, and relaunches carrying a data URI. Each test begins
 * from TestSupport's reset server folder. It starts the screens with the shared helpers and waits
 * on the main looper for the asynchronous update check. Game URLs are matched by regular
 * expression because the v parameter is a number that varies.
 */
package com.fenvilor.gamemaniasport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.facebook.FacebookSdk;
import com.utils.SharedPreUtils;
import com.utils.SystemUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StartUpTest extends TestSupport {

    @Test
    public void appStartSetsUpSdksAndCrashHandler() {
        // These checks read global state left by application start-up, so nothing is launched
        // first.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof SimpleUncaughtExceptionHandler);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(app, SystemUtils.context);
        assertTrue(logged("setUserProperty channel=googleplay"));
        // The quotes in the search text mean device_id must appear quoted in a log message, as in
        // a JSON key.
        assertTrue(logged("\"device_id\""));
        assertTrue(logged("initFlavorSDK: googleplay"));
    }

    @Test
    public void launchOpensTheGameOfVersionXml() {
        grantStartPermissions();
        StartUpActivity startUp = startUp();
        // While the start proceeds normally the message text is hidden and okBtn has not been
        // assigned.
        assertEquals(View.GONE, startUp.msgText.getVisibility());
        assertNull(startUp.okBtn);
        // The update check answers asynchronously, so the test waits for the next started
        // activity.
        waitFor(() -> shadowOf(startUp).peekNextStartedActivity() != null);
        Intent web = shadowOf(startUp).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(startUp.isFinishing());
        // The default true makes a missing isFirst key fail the check, so the launch must have
        // stored false.
        assertFalse(SharedPreUtils.getInstance().getBoolean("isFirst", true));
        WebActivity game = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        String url = shadowOf(game.webView).getLastLoadedUrl();
        // A launch with no data gives only the v and isweb parameters.
        assertTrue(url, url.matches(server.getUrl() + "game.html\\?v=\\d+&isweb=false"));
    }

    @Test
    public void refusedPermissionToastsAndCloses() {
        // No permissions are granted here, so the start-up screen requests them with request code
        // 100.
        StartUpActivity startUp = startUp();
        ShadowActivity.PermissionsRequest request = shadowOf(startUp).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // One denial for each of the three permissions the screen asks for.
        startUp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.PermissionTip), ShadowToast.getTextOfLatestToast());
        assertTrue(startUp.isFinishing());
    }

    @Test
    public void noNetworkOpensSettingsAndChecksAgainOnReturn() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        grantStartPermissions();
        StartUpActivity startUp = startUp();
        ShadowActivity.IntentForResult settings = shadowOf(startUp).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        // The shadow also lists a for-result start among plain started activities, so the same
        // intent is taken from that queue too.
        assertEquals(settings.intent, shadowOf(startUp).getNextStartedActivity());
        // No update request is made while offline.
        assertFalse(logged("update url="));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The result from the settings screen triggers the network check again; now online, the
        // update check runs and opens the game.
        shadowOf(startUp).receiveResult(settings.intent, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(startUp).peekNextStartedActivity() != null);
        assertTrue(logged("update url="));
        assertEquals(WebActivity.class.getName(), shadowOf(startUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relaunchWithDataGoesStraightToTheGame() {
        // A complete launch happens first, so the relaunch below follows an earlier start.
        launchGame();
        // With a data URI and FLAG_ACTIVITY_BROUGHT_TO_FRONT, both MainActivity and
        // StartUpActivity go straight to WebActivity.
        Intent relaunch = new Intent(app, MainActivity.class).setData(Uri.parse("slotsng://open?room=5"))
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Intent web = shadowOf(Robolectric.buildActivity(MainActivity.class, relaunch).setup().get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The same relaunch intent, retargeted, checks that StartUpActivity takes the same
        // shortcut.
        relaunch.setClass(app, StartUpActivity.class);
        assertEquals(WebActivity.class.getName(), shadowOf(Robolectric.buildActivity(StartUpActivity.class, relaunch)
                .setup().get()).getNextStartedActivity().getComponent().getClassName());

        WebActivity game = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        String url = shadowOf(game.webView).getLastLoadedUrl();
        // The deep link's query room=5 is placed before v and isweb.
        assertTrue(url, url.matches(server.getUrl() + "game.html\\?room=5&v=\\d+&isweb=false"));

        String own = server.getUrl() + "game.html?table=3";
        // A new intent carrying a URL on the server reloads the game with that URL's query and v
        // and isweb appended.
        game.onNewIntent(new Intent().setData(Uri.parse(own)));
        url = shadowOf(game.webView).getLastLoadedUrl();
        assertTrue(url, url.matches(".*game.html\\?table=3&v=\\d+&isweb=false"));
        // A URL on another host still loads the server's game.html; only its query seat=2 is
        // carried over.
        game.onNewIntent(new Intent().setData(Uri.parse("https://other.example/x?seat=2")));
        url = shadowOf(game.webView).getLastLoadedUrl();
        assertTrue(url, url.matches(".*game.html\\?seat=2&v=\\d+&isweb=false"));
    }
}
