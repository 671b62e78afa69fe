/*
 * Robolectric tests drive WebActivity through its WebView's shadowed clients, the GAME JavaScript
 * bridge, the file chooser with its camera permission, the back key and the ongoing notification's
 * receiver. Each test starts from launchGame and uses the app and server fields inherited from
 * TestSupport, then acts on the activity through shadows instead of real input. The chooser tests
 * share two helpers: chooseFile installs a callback whose latest value lands in an
 * AtomicReference, and nextChooser finds the ACTION_CHOOSER intent, whose result is then fed back
 * with receiveResult. Order matters there: the permission answer has to come before any chooser
 * can be found.
 */
package com.fenvilor.gamemaniasport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import com.fenvilor.gamemaniasport.events.ActionEvents;
import com.fenvilor.gamemaniasport.notification.RemoteReceiver;
import com.fenvilor.gamemaniasport.webProxy.JavaScriptFunction;
import com.utils.RxBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class WebActivityTest extends TestSupport {

    /**
     * Checks the page setup in one pass: JavaScript and the GAME bridge are on, web links stay in
     * the WebView while other schemes go to the system, the history is cleared once after launch,
     * and the progress bar follows loading.
     */
    @Test
    public void webViewOffersTheBridgeAndHandsOtherLinksToTheSystem() {
        WebActivity game = launchGame();
        assertTrue(game.webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(game.webView).getJavascriptInterface("GAME") instanceof JavaScriptFunction);

        WebViewClient client = shadowOf(game.webView).getWebViewClient();
        // Returning false lets the WebView load the https link itself; the market link is taken
        // over, so it must show up as a started activity carrying the BROWSABLE category.
        assertFalse(client.shouldOverrideUrlLoading(game.webView, "https://other.example/page"));
        assertTrue(client.shouldOverrideUrlLoading(game.webView, "market://details?id=com.other"));
        Intent system = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.other"), system.getData());
        assertTrue(system.hasCategory(Intent.CATEGORY_BROWSABLE));

        // isClearHistory starts true after launch and is used up by the first
        // doUpdateVisitedHistory, which clears the WebView history and resets the flag to false.
        assertTrue(game.isClearHistory);
        client.doUpdateVisitedHistory(game.webView, "x", false);
        assertTrue(shadowOf(game.webView).wasClearHistoryCalled());
        assertFalse(game.isClearHistory);

        // At 40 percent the bar is shown and carries the value; at 100 it is set to GONE rather
        // than INVISIBLE, so it takes no layout space.
        shadowOf(game.webView).getWebChromeClient().onProgressChanged(game.webView, 40);
        assertEquals(View.VISIBLE, game.progressBar.getVisibility());
        assertEquals(40, game.progressBar.getProgress());
        shadowOf(game.webView).getWebChromeClient().onProgressChanged(game.webView, 100);
        assertEquals(View.GONE, game.progressBar.getVisibility());
    }

    /**
     * The media provider, which Android asks to scan the camera's output file when the chooser starts.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Any method name gets an empty Bundle back, and the other operations return null or 0,
         * because the test needs only a provider registered under the media authority.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Drains the queue of activities started for a result and returns the first chooser intent, or
     * null once the queue runs out; intents that come before the chooser are discarded.
     */
    private static ShadowActivity.IntentForResult nextChooser(WebActivity game) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(game).getNextStartedActivityForResult();
        } while (next != null && !Intent.ACTION_CHOOSER.equals(next.intent.getAction()));
        return next;
    }

    /**
     * Opens the page's file chooser with a callback that stores what it receives. The reference
     * starts as an empty array, so a test can tell "no answer yet" (empty) from a cancel (null).
     */
    private static AtomicReference<Uri[]> chooseFile(WebActivity game) {
        AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = chosen::set;
        shadowOf(game.webView).getWebChromeClient().onShowFileChooser(game.webView, callback, null);
        return chosen;
    }

    /**
     * Covers three chooser outcomes in turn: a picked file in the result data, a camera answer
     * without data, and a cancel.
     */
    @Test
    public void fileChooserAsksForTheCameraAndHandsBackTheChosenFiles() throws Exception {
        // Registered before launch so the media authority already resolves when the chooser
        // starts.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        WebActivity game = launchGame();
        AtomicReference<Uri[]> chosen = chooseFile(game);
        // The first chooser has no permission yet, so the activity asks for CAMERA alone; the
        // grant is made on the shadow app as well as reported in the result, so a later permission
        // check also sees it.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = nextChooser(game);
        // A result carrying data comes back as a one-element array holding exactly that URI.
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen.get());

        // The camera answers without data: its photo goes back.
        chosen = chooseFile(game);
        // No permission request is answered this time: CAMERA is already granted, so the chooser
        // is expected to start straight away.
        chooser = nextChooser(game);
        // The newest of the camera's files: the one this chooser named.
        File photo = java.util.Collections.max(java.util.Arrays.asList(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gamemania-photos").listFiles()));
        // Collections.max compares File paths by name, so "newest" holds only while the names sort
        // in creation order, and listFiles gives null if the folder is missing. Touching creates
        // the file if the chooser only named it; a result with null data must then yield this
        // photo's file URI.
        org.apache.commons.io.FileUtils.touch(photo);
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, chosen.get());

        // A cancelled chooser must hand the callback null, not an empty array, which is how a
        // WebView file callback is told that nothing was chosen.
        chosen = chooseFile(game);
        shadowOf(game).receiveResult(nextChooser(game).intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get());
    }

    /**
     * A denied CAMERA permission shows the PermissionTip text as a toast and starts no chooser at
     * all.
     */
    @Test
    public void refusedCameraPermissionToasts() {
        WebActivity game = launchGame();
        chooseFile(game);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.PermissionTip), ShadowToast.getTextOfLatestToast());
        assertNull(nextChooser(game));
    }

    /**
     * With history, back steps once inside the WebView; without it, the task moves to the back
     * while the activity stays unfinished.
     */
    @Test
    public void backGoesBackInTheGameElseTheTaskGoesToTheBack() {
        WebActivity game = launchGame();
        shadowOf(game.webView).setCanGoBack(true);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(game.webView).getGoBackInvocations());
        assertFalse(shadowOf(game).isTaskMovedToBack());
        shadowOf(game.webView).setCanGoBack(false);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(game).isTaskMovedToBack());
        assertFalse(game.isFinishing());
        // Volume up is also expected to return true, so the activity reports that key as handled.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /**
     * Covers the bridge's inputShow: the text, maximum length and id reach the EditText, each
     * accepted change is reported as javascript:onInputChange(id,"text"), and text that fails the
     * regex is rolled back.
     */
    @Test
    public void pageInputIsCheckedAgainstItsRegexAndHandedBack() throws Exception {
        WebActivity game = launchGame();
        JavaScriptFunction bridge = (JavaScriptFunction) shadowOf(game.webView).getJavascriptInterface("GAME");
        // Read from the checks below: initial text "ab", length 4, id 7, pattern [a-z]*. The
        // looper is idled so any work the bridge queued on the main thread runs before the checks.
        bridge.inputShow("ab", 4, 7, "[a-z]*");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab", game.editText.getText().toString());
        assertEquals(4, ((InputFilter.LengthFilter) game.editText.getFilters()[0]).getMax());
        assertEquals("javascript:onInputChange(7,\"ab\")", shadowOf(game.webView).getLastLoadedUrl());

        game.editText.setText("abc");
        assertEquals("javascript:onInputChange(7,\"abc\")", shadowOf(game.webView).getLastLoadedUrl());
        // "abc1" fits the length of 4 but fails [a-z]*, so the field goes back to "abc" and the
        // last loaded url still reports "abc" rather than the rejected text.
        game.editText.setText("abc1");
        assertEquals("abc", game.editText.getText().toString());
        assertEquals("javascript:onInputChange(7,\"abc\")", shadowOf(game.webView).getLastLoadedUrl());

        // An ActionEvents built with 2 and a JSON url, posted on RxBus, makes the activity load
        // that url once the main looper has run.
        RxBus.getInstance().post(new ActionEvents(2, new JSONObject().put("url", server.getUrl() + "other.html")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.getUrl() + "other.html", shadowOf(game.webView).getLastLoadedUrl());
    }

    /**
     * The ongoing notification is posted at launch under id -100000 with the remoteview_main
     * layout, and its PendingIntent for RemoteReceiver uses request code 1 and type 1.
     */
    @Test
    public void ongoingNotificationReopensTheGameOrOpensAnotherApp() throws Exception {
        launchGame();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(manager).getNotification(-100000);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.remoteview_main, ongoing.contentView.getLayoutId());
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so this finds the one the app
        // made with request code 1, or null if there is none.
        PendingIntent open = PendingIntent.getBroadcast(app, 1, new Intent(app, RemoteReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertEquals(1, shadowOf(open).getSavedIntent().getIntExtra("type", 0));

        // Type 1 reopens WebActivity with the open value as its data; type 2, given packageName
        // and url, starts an activity whose data is the url.
        Intent tap = new Intent(app, RemoteReceiver.class).putExtra("type", 1).putExtra("open", "slotsng://open?room=1");
        new RemoteReceiver().onReceive(app, tap);
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(Uri.parse("slotsng://open?room=1"), reopen.getData());

        Intent other = new Intent(app, RemoteReceiver.class).putExtra("type", 2).putExtra("packageName", "com.other.game")
                .putExtra("url", "https://other.example/get");
        new RemoteReceiver().onReceive(app, other);
        assertEquals(Uri.parse("https://other.example/get"), shadowOf(app).getNextStartedActivity().getData());
    }
}
