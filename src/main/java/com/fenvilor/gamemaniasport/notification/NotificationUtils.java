/*
 * Builds and posts status-bar notifications from an Intent whose extras carry an id, texts and an
 * open URI string. Both methods wrap open in a broadcast PendingIntent for NotificationReceiver
 * and make sure a low-importance channel named after the package exists on Android O and later.
 * Both then post under the given id. sendNotification shows a title and text and is cleared on
 * tap. sendNotificationRemoteViews shows the remoteview_main layout as an ongoing notification
 * that a tap does not clear.
 */
package com.fenvilor.gamemaniasport.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.fenvilor.gamemaniasport.R;

/**
 * Description: Notification测试功能
 */
@SuppressWarnings("unused")
public class NotificationUtils {

    public static void sendNotification(Context ctx, Intent intent) {
        // The intent must carry extras, since getExtras returns null otherwise and the next line
        // throws. Absent or null values fall back to the defaults, so a null title is shown as the
        // literal "title".
        Bundle extra = intent.getExtras();
        int id = extra.getInt("id", 1);
        String title = extra.getString("title", "title");
        String text = extra.getString("text", "text");
        String ticker = extra.getString("ticker", "ticker");
        String subText = extra.getString("subText", "subText");
        // The id is also the request code below, so PendingIntents with the same id and this same
        // target are one entry, and FLAG_UPDATE_CURRENT gives it the newest open extra.
        Intent i = new Intent(ctx, NotificationReceiver.class);
        i.putExtra("open", extra.getString("open"));

        // 创建一个PendingIntent,和Intent类似
        PendingIntent pi = PendingIntent.getBroadcast(ctx, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // 新建状态栏通知
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // 使用Notification.Builder增加一些作用
        NotificationCompat.Builder builder;
        // 创建一个通知渠道
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel's LOW importance, not the PRIORITY_HIGH and DEFAULT_ALL
            // set below, governs sound and pop-up. Re-creating an existing channel id adds no
            // second channel, so running this on every call only keeps the channel present.
            NotificationChannel notificationChannel = new NotificationChannel(ctx.getPackageName(), PushService.class.getName(), NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(notificationChannel);
        }
        // The channel id is the package name to match the channel created above;
        // NotificationCompat ignores it before O.
        builder = new NotificationCompat.Builder(ctx, ctx.getPackageName());
        builder.setContentTitle(title)//设置通知栏显示内容
                .setContentText(text)
                .setContentIntent(pi)//设置通知栏点击意图
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_ALL)//向通知添加声音、闪灯和震动效果
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setFullScreenIntent(null, true)
                .setSubText(subText)
                .setChannelId(ctx.getPackageName())
                .setSmallIcon(R.mipmap.ic_launcher);
        //发起通知
        Notification notification = builder.build();
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        nm.notify(id, notification);
    }

    public static void sendNotificationRemoteViews(Context ctx, Intent intent) {
        Bundle extra = intent.getExtras();
        int id = extra.getInt("id", 1);
        Intent i = new Intent(ctx, NotificationReceiver.class);
        i.putExtra("open", extra.getString("open"));
        // Same request-code sharing as in sendNotification, so both methods overwrite each other's
        // tap extra when given one id.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建一个通知渠道
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(ctx.getPackageName(), PushService.class.getName(), NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(notificationChannel);
        }
        // 定义Notification自定义视图
        RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.remoteview_main);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, ctx.getPackageName());
        // setOngoing(true) with setAutoCancel(false) keeps this notification in the shade after a
        // tap until it is cancelled by its id.
        builder.setContent(remoteViews)
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                .setAutoCancel(false)//设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(true)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_ALL)//向通知添加声音、闪灯和震动效果
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setFullScreenIntent(null, true)
                .setChannelId(ctx.getPackageName())
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = builder.build();
        //发起通知
        nm.notify(id, notification);
    }
}
