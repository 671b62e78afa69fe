package com.quatevel;

import com.quatevel.data.VersionData;

/**
 * APK更新UI接口
 * 
 */
public interface IUpdateCallback {

	/**
	 * 下载进度
	 * 
	 * @param progress
	 *            下载百分比
	 */
	void downloadProgressChanged(int progress);

	/**
	 * 下载完成
	 */
	void downloadCompleted(Boolean sucess, CharSequence errorMsg);

	/**
	 * 下载取消
	 */
	void downloadCanceled();

	/**
	 * 检测完成
	 */
	void checkUpdateCompleted(Boolean hasUpdate, VersionData versionInfo);
}
