/*
 * Resolves the app's folders on external storage, creating them on first use, and hands public
 * downloads to the system DownloadManager.
 */
package com.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.fenvilor.gamemaniasport.BuildConfig;

import java.io.File;

public class FileFormatUtils {

    /**
     * The app's folder on external storage (error.log, the image cache), made when missing.
     */
    public static File getMainDirectory() {
        return directory(new File(Environment.getExternalStorageDirectory(), BuildConfig.MAIN_DIRECTORY));
    }

    /**
     * The folder of the downloaded update: autoupdate.apk and the *.patch files.
     */
    public static File getAPKDirectory() {
        return directory(new File(getMainDirectory(), "apk"));
    }

    private static File directory(File dir) {
        if (!dir.exists()) {
            // The result of mkdirs is not checked, and callers get the File either way.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Lets DownloadManager fetch url into the public Download folder under the URL's file name,
     * with a notification; DownloadManagerReceiver installs it when it is complete.
     */
    public static long downloadFile(Context context, String url, String title, String description) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        // The notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved name is the URL's last path segment; for example, a URL ending in "/bonus.apk"
        // is saved as Download/bonus.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is the one DownloadManager puts in its completion broadcast, which ties
        // the finished file to this request.
        return manager.enqueue(request);
    }
}
