/*
 * Exercises the app's notification paths under Robolectric: the boot receiver starting the polling
 * service, the receiver that reopens the app from a tap, the Firebase messaging and token
 * services, and several library helpers. Every test uses the shared server and application
 * prepared by TestSupport. Network answers arrive asynchronously, so most checks wait with
 * waitFor, which pumps the main looper. Results are read back through the shadow
 * NotificationManager, started-intent queues and recorded log lines.
 */
package com.fenvilor.gamemaniasport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.fenvilor.gamemaniasport.firebase.FirebaseHelper;
import com.fenvilor.gamemaniasport.firebase.MyFirebaseInstanceIdService;
import com.fenvilor.gamemaniasport.firebase.MyFirebaseMessagingService;
import com.fenvilor.gamemaniasport.core.GlideCache;
import com.fenvilor.gamemaniasport.notification.BootBroadcastReceiver;
import com.fenvilor.gamemaniasport.notification.NotificationReceiver;
import com.fenvilor.gamemaniasport.notification.NotificationUtils;
import com.fenvilor.gamemaniasport.notification.PushService;
import com.google.firebase.messaging.RemoteMessage;
import com.quatevel.DialogHelper;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class NotificationTest extends TestSupport {

    /**
     * The shadow of this manager records every notify call, so tests can look notifications up by
     * id or list them all.
     */
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String title(Notification notification) {
        // Reads the title from the notification's extras bundle; this gives null when no title was
        // set.
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void bootStartsPushPollingThatShowsEachItemOncePerDay() throws Exception {
        // The boot broadcast is delivered by calling the receiver directly; Robolectric records
        // started services instead of running them, so the PushService start is picked out of that
        // list.
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Other services may be started too, hence the class-name filter; get() throws if no
        // PushService start was recorded.
        Intent start = shadowOf(app).getAllStartedServices().stream().filter(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(PushService.class.getName())).findFirst().get();
        assertEquals(PushService.ACTION, start.getAction());
        // startCommand(0, 1) passes flags 0 and start id 1, driving the service through
        // onStartCommand as the system would.
        PushService service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
        // Here the answer comes on OkHttp's thread; the shown id is stored after the notification.
        waitFor(() -> app.getSharedPreferences("notification", Context.MODE_PRIVATE)
                .getStringSet("rendData", Collections.emptySet()).size() == 1);
        // Id 7 is the item id from the server's answer, and the same id is sent back later as
        // notification?id=7.
        Notification item = shadowOf(notifications()).getNotification(7);
        assertEquals("Daily bonus", title(item));
        // The tap target carries the item's open extra, which later becomes the game page's query.
        assertEquals("?page=bonus", shadowOf(item.contentIntent).getSavedIntent().getStringExtra("open"));

        // Asked again the same day, the server leaves out the id already shown.
        notifications().cancelAll();
        ShadowLog.reset();
        // Triggers the polling request directly rather than waiting for the service's schedule.
        service.post();
        // The logged empty data list marks the server's answer to this second poll.
        waitFor(() -> logged("{\"data\":[]}"));
        // The request reports the id already shown, taken from the stored rendData set.
        assertTrue(logged("notification?id=7"));
        assertNull(shadowOf(notifications()).getNotification(7));

        // The tap goes through NotificationReceiver and StartUpActivity to the game with the item's data.
        item.contentIntent.send();
        // Idling the main looper delivers the broadcast fired by send(), so NotificationReceiver
        // runs and starts StartUpActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), reopen.getComponent().getClassName());
        // Permissions are granted before setup so the start-up screen proceeds without asking.
        grantStartPermissions();
        WebActivity game = gameOf(Robolectric.buildActivity(StartUpActivity.class, reopen).setup().get());
        String url = shadowOf(game.webView).getLastLoadedUrl();
        // The item's query comes first, followed by a numeric v parameter and isweb=false.
        assertTrue(url, url.matches(server.getUrl() + "game.html\\?page=bonus&v=\\d+&isweb=false"));
    }

    @Test
    public void notificationClickReopensTheAppWithItsData() {
        // The open extra holds a URI that the receiver passes on as the started activity's data.
        Intent click = new Intent(app, NotificationReceiver.class).putExtra("open", "slotsng://open?page=bonus");
        new NotificationReceiver().onReceive(app, click);
        // With the shadow ActivityManager's process list left as it is, the receiver opens
        // StartUpActivity.
        Intent alive = shadowOf(app).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), alive.getComponent().getClassName());
        assertEquals(Uri.parse("slotsng://open?page=bonus"), alive.getData());

        // An empty process list makes the receiver start from MainActivity instead; the data URI
        // is passed on in both cases.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        new NotificationReceiver().onReceive(app, click);
        Intent dead = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dead.getComponent().getClassName());
        assertEquals(Uri.parse("slotsng://open?page=bonus"), dead.getData());
    }

    @Test
    public void firebaseMessageIsShownAndTokenRefreshSubscribes() {
        // create() runs onCreate so the service has its context before any message arrives.
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with a notification payload: its title becomes the notification title and the
        // data's open entry the tap target.
        messaging.onMessageReceived(new RemoteMessage("m1", new RemoteMessage.Notification("Tournament", "Starts now"),
                Collections.singletonMap("open", "slotsng://open?t=1")));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Tournament", title(shown));
        assertEquals("slotsng://open?t=1", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("open"));
        // A data-only message has no notification payload.
        java.util.Map<String, String> data = new java.util.HashMap<>();
        // Without a notification payload the title and text come from the data map; anyMatch is
        // used because the first notification is still posted.
        data.put("title", "Bonus");
        data.put("text", "Spin now");
        messaging.onMessageReceived(new RemoteMessage("m2", null, data));
        assertTrue(shadowOf(notifications()).getAllNotifications().stream().anyMatch(item -> "Bonus".equals(title(item))));

        // Token handling is checked only through its log lines: the token is logged and a topic
        // subscription is requested.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        assertTrue(logged("FCM Token: "));
        assertTrue(logged("subscribeToTopic gameNotificationTopic"));
    }

    @Test
    public void libraryCallsWork() throws Exception {
        // The id extra becomes notification id 9, and this call builds the notification from a
        // RemoteViews layout rather than a plain title and text.
        NotificationUtils.sendNotificationRemoteViews(app, new Intent().putExtra("id", 9).putExtra("open", "x"));
        assertEquals(R.layout.remoteview_main, shadowOf(notifications()).getNotification(9).contentView.getLayoutId());

        // The JSON's eventName becomes the logged event name and its eventValue is put into the
        // Bundle under the key value.
        FirebaseHelper.reportFbEvent(app, "{\"eventName\":\"UserCheckin\",\"eventValue\":\"456\"}");
        assertTrue(logged("logEvent UserCheckin Bundle[{value=456}]"));

        // Memory clearing is only required not to throw; disk clearing is checked through a file
        // placed in the cache folder.
        GlideCache.clearMemory(app);
        java.io.File cached = new java.io.File(new java.io.File(app.getCacheDir(), "image_manager_disk_cache"), "image.0");
        cached.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so exists() covers that case.
        assertTrue(cached.createNewFile() || cached.exists());
        GlideCache.clearDishCache(app);
        // Polls because deletion need not be finished when clearDishCache returns.
        waitFor(() -> !cached.exists());

        // A launched game activity provides the host context for the dialog.
        WebActivity game = launchGame();
        AlertDialog dialog = DialogHelper.createDialog(game, R.string.update_tip_title, R.string.update_tip_content_unsuccessful).create();
        dialog.show();
        assertEquals(app.getString(R.string.update_tip_content_unsuccessful), message(dialog));
        // Confirms the dialog was built with the support library's AlertDialog layout, which has
        // this title view id.
        assertNotNull(dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle));
    }
}
