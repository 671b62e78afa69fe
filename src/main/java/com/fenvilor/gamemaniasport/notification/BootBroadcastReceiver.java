/*
 * Starts PushService in response to whatever broadcast this receiver is registered for, so polling
 * resumes without the app being opened.
 */
package com.fenvilor.gamemaniasport.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.LogShow;

/**
 * Description: 开机自动服务自动启动 BootBroadcastReceiver.java
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BootBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogShow.i(TAG, "开机自动服务自动启动....." + context);
        // The explicit class decides which service starts; onStartCommand only creates a polling
        // thread if none is alive.
        Intent startIntent = new Intent(PushService.ACTION);
        startIntent.setClass(context, PushService.class);
        context.startService(startIntent);
    }
}
