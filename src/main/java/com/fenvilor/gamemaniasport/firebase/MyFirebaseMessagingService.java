/*
 * Converts each incoming Firebase Cloud Messaging message into a local notification built by
 * NotificationUtils. Title and text come from the notification payload when there is one and from
 * the data map otherwise. The data map's open value is passed on so that tapping the notification
 * can use it.
 */
package com.fenvilor.gamemaniasport.firebase;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvilor.gamemaniasport.notification.NotificationUtils;
import com.utils.LogShow;

import java.util.Map;
import java.util.Random;

/**
 * Description: 接收推送通知
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // 填充推送通知参数
        RemoteMessage.Notification notification = message.getNotification();
        Map<String, String> data = message.getData();
        LogShow.i(TAG, "FCM Message Id: " + message.getMessageId());
        LogShow.i(TAG, "FCM Notification Message: " + notification);
        LogShow.i(TAG, "FCM Data Message: " + data);

        // 将得到的推送参数显示为通知，点击后打开APP
        Intent intent = new Intent();
        // A random id from 0 to 99 is both the notification id and the PendingIntent request code,
        // so two messages that draw the same number share one slot and the later replaces the
        // earlier.
        intent.putExtra("id", new Random().nextInt(100));
        // 仅含数据的推送没有notification,标题和内容取自数据
        intent.putExtra("title", notification != null ? notification.getTitle() : data.get("title"));
        intent.putExtra("text", notification != null ? notification.getBody() : data.get("text"));
        intent.putExtra("ticker", "");
        // Empty strings here override NotificationUtils' "ticker" and "subText" defaults.
        intent.putExtra("subText", "");
        // open comes only from the data map; when it is absent the extra is null, and the tap
        // receivers start the app without a data URI.
        intent.putExtra("open", data.get("open"));
        NotificationUtils.sendNotification(this, intent);
    }
}
