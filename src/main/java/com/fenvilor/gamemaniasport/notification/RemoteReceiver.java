/*
 * Handles broadcasts from notification controls. It first collapses the status bar, then acts on
 * the int extra type. Type 1, the default, opens WebActivity with the open URI if the app process
 * is running, or the launcher activity otherwise. Type 2 passes package name, URI path, URL and
 * JSON data to ApkUtils.openApp. Any other value only collapses the bar.
 */
package com.fenvilor.gamemaniasport.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenvilor.gamemaniasport.WebActivity;
import com.utils.ApkUtils;
import com.utils.LogShow;
import com.utils.SystemUtils;

import java.lang.reflect.Method;

/**
 * Description: 远程通知监听接收器
 */
public class RemoteReceiver extends BroadcastReceiver {
	private static final String TAG = RemoteReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		collapseStatusBar(context);
		// A missing type extra reads as 1.
		int type = intent.getIntExtra("type", 1);
		LogShow.i(this.getClass(),"type=" + type);
		switch (type) {
			case 1:
				try {
					// 先判单APP目前是否在前台运行还是死亡状态，根据不同状态做出适应对策
					boolean isAlive = SystemUtils.isProessRunning(context, context.getPackageName());
					if (isAlive) {
						LogShow.i(TAG, "the app process is alive");
						String open = intent.getStringExtra("open");
						// This path targets WebActivity directly, whereas NotificationReceiver
						// starts StartUpActivity.
						Intent relaunch = new Intent(context, WebActivity.class);
						relaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (open != null) {
							relaunch.setData(Uri.parse(open));
						}
						context.startActivities(new Intent[]{relaunch});
					} else {
						LogShow.i(TAG, "the app process is dead");
						// A null launch intent throws on the next line, the catch swallows it, and
						// nothing opens.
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
				break;
			case 2:
				// Missing keys are passed as empty strings. This branch sits outside any try
				// block, so an exception from it leaves onReceive.
				ApkUtils.openApp(context,
						intent.getExtras().getString("packageName", ""),
						intent.getExtras().getString("uriPath", ""),
						intent.getExtras().getString("url", ""),
						intent.getExtras().getString("jsonData", ""));

				break;
		}
	}

	/**
	 * 收缩状态栏
	 */
	public static void collapseStatusBar(Context context) {
		try {
			// 调用系统自带方法
			Object statusBarManager = context.getSystemService("statusbar");
			Method statusBarManagerMethod = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ?
					statusBarManager.getClass().getMethod("collapse") : statusBarManager.getClass().getMethod("collapsePanels");
			statusBarManagerMethod.invoke(statusBarManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
