/*
 * Handles a tap on a notification built by NotificationUtils. If the app process is running, it
 * starts StartUpActivity; otherwise it starts the package's launcher activity. In both cases the
 * notification's open string becomes the intent's data URI, and any failure is printed.
 */
package com.fenvilor.gamemaniasport.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.utils.LogShow;
import com.utils.SystemUtils;

/**
 * Description: 默认广播通知接收器
 */
public class NotificationReceiver extends BroadcastReceiver {
	private static final String TAG = NotificationReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			// 先判单APP目前是否在前台运行还是死亡状态，根据不同状态做出适应对策
			boolean isAlive = SystemUtils.isProessRunning(context, context.getPackageName());
			if (isAlive) {
				// The class is looked up at runtime; if it is absent, ClassNotFoundException lands
				// in the catch and nothing starts.
				Class cls = Class.forName("com.fenvilor.gamemaniasport.StartUpActivity");
				LogShow.i(TAG, "the app process is alive");
				Intent relaunch = new Intent(context, cls);
				// NEW_TASK is required because a receiver's Context is not an Activity.
				relaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String open = intent.getStringExtra("open");
				if (open != null) {
					relaunch.setData(Uri.parse(open));
				}
				context.startActivities(new Intent[]{relaunch});
			} else {
				LogShow.i(TAG, "the app process is dead");
				// getLaunchIntentForPackage returns null when the package has no launcher
				// activity; the NullPointerException on the next line is caught and nothing
				// starts.
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				String open = intent.getStringExtra("open");
				if (open != null) {
					launchIntent.setData(Uri.parse(open));
				}
				context.startActivity(launchIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
