package com.quatevel;

import android.webkit.ValueCallback;

import com.fenvilor.gamemaniasport.BuildConfig;
import com.fenvilor.gamemaniasport.core.BaseActivity;
import com.utils.FileFormatUtils;
import com.utils.LogShow;
import com.utils.SystemUtils;

import java.io.File;

/**
 * 功能：app版本升级管理
 * 
 */
public class AppUpdateManage {

	private static String TAG = "AppUpdateManage";
	public final static int AR_CHECK_UPDATE = 1;

	private static boolean isCheckUpdate = false;

	/**
	 * 升级避免重复升级
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void checkApkUpdate(BaseActivity activity, ValueCallback<Integer> listener) {
		// The flag is set only when the check really starts and never cleared in this class, so
		// only the first check per process runs; a call that only opened network settings doesn't count.
		if (isCheckUpdate) {
			return;
		}
		if (SystemUtils.isOpenNetwork(activity)) {
			isCheckUpdate = true;
			new AutoUpdateAPK(activity,listener);
		} else {
			SystemUtils.settingNetwork(activity, AR_CHECK_UPDATE);
		}
	};

	/**
	 * 删除谋殊文件
	 */
	public static void deleteAssets() {
		// Runs on a background thread; any failure, including a directory that cannot be listed,
		// is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 删除apk和差分文件
					File file = new File(FileFormatUtils.getAPKDirectory(), BuildConfig.UPDATE_APK_FILE_NAME);
					if (file.exists()) {
						file.delete();
					}
					File[] apps = FileFormatUtils.getAPKDirectory().listFiles();
					for (int i = 0; i < apps.length; i++) {
						if (apps[i].getName().contains(".patch")) {
							apps[i].delete();
						}
					}
				} catch (Exception e) {
					LogShow.e(TAG, null, e);
				}
			}
		}).start();
	}
}
