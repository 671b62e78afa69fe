/*
 * Base for handlers that post one persistent notification built from a custom RemoteViews layout.
 * showNotificationRemoteViews does nothing unless isOpen is set. Otherwise it creates the channel
 * on Android 8.0 or higher, lets the subclass fill the layout in initRemoteData, and posts the
 * notification under the fixed id. Subclasses call addIntent from initRemoteData so that views
 * send broadcasts to RemoteReceiver. setContext must be called first, because context is used
 * without a check.
 */
package com.fenvilor.gamemaniasport.core;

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
import com.fenvilor.gamemaniasport.interfaces.IRemoteHandler;
import com.fenvilor.gamemaniasport.notification.PushService;
import com.fenvilor.gamemaniasport.notification.RemoteReceiver;

public abstract class BaseRemoteHandler implements IRemoteHandler {
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    protected Context context;
    public BaseRemoteHandler() {
    }
    /**
     * Defaults to false, so nothing is shown until a subclass sets it.
     */
    protected boolean isOpen ;
    /**
     * Used as the notification id and, as the text "-100000", as the channel id, so each call
     * replaces the same notification rather than adding one.
     */
    protected final int id=-100000;
    @Override
    public void showNotificationRemoteViews() {
        if(!isOpen)
        {
            return;
        }
        NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationMgr.createNotificationChannel(new NotificationChannel(String.valueOf(id),PushService.class.getName(),NotificationManager.IMPORTANCE_LOW));
        }
        //RemoteView 是一个用于显示在其它 (当前APP和其它APP) 进程的 view 对象。
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.remoteview_main);
        initRemoteData(view);
        //通知需要 NotificationCompat.Builder 来构造。它是在 v4 support 下面包里的工具类,所以可以不用考虑系统版本号问题
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,context.getPackageName());
        builder.setContent(view)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setChannelId(String.valueOf(id))
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = builder.build();
        mNotificationMgr.notify(id, notification);
    }

    /**
     * Inside this method the id parameter is a view id in the layout and hides the notification id
     * field.
     */
    protected  void addIntent(int requestCode,RemoteViews view,int id,Bundle bundle){
        Intent intent = new Intent(context, RemoteReceiver.class);
        intent.putExtras(bundle);
        //RequestCode 是用来标识这个 PendingIntent 身份的  通过id取回PendingIntent,获取取消PendingIntent的权限
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(id, pi);
    }

    protected abstract void initRemoteData(RemoteViews view);
}
