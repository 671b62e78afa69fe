/*
 * Receives download-manager broadcasts and looks up each download by id. When the download
 * finished successfully, it opens the file with ApkUtils.installApk. Clicked notifications can
 * carry several ids, while completions carry one, and both go through queryState.
 */
package com.fenvilor.gamemaniasport.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.utils.ApkUtils;

import java.util.Arrays;

public class DownloadManagerReceiver extends BroadcastReceiver {
    /*添加需要下载的文件的id*/
    public static final String ADD_DOWNLOAD_ID = "addDownloadId";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            System.out.println("用户点击了通知");
            // 广播可以一次传递多个ids
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            System.out.println("ids: " + Arrays.toString(ids));
            for (int i = 0; i < ids.length; i++) {
                queryState(context, ids[i]);
            }
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            System.out.println("下载完成");
            // If the extra is missing, the id is -1, the query matches no row, and queryState
            // returns early.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            System.out.println("id: " + id);
            queryState(context, id);
        }
    }

    /**
     * 根据下载id查询下载的状态, 做出相应的处理
     */
    public void queryState(Context context, long id) {
        // 通过下载的id查找
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        // The filter matches by id, so the cursor has at most one row.
        Cursor cursor = manager.query(query);

        // 下载状态
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        int statusInt = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String filename = null;
        // On API levels above M, the local file name column is not used, so the path is taken from
        // the local URI column.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (uriString != null) {
                filename = Uri.parse(uriString).getPath();
            }
        } else {
            filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        long downloadedSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long size = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // All needed values are copied out first, so the cursor can be closed before the status is
        // handled.
        cursor.close();

        System.out.println("下载进度: " + downloadedSoFar + "/" + size);
        // 下载成功时安装已下载完的文件
        switch (statusInt) {
            // Only a successful download leads to an install, and other statuses only log
            // progress.
            case DownloadManager.STATUS_SUCCESSFUL:
                if (filename == null) {
                    // When no path came from the cursor, the manager's URI for the finished
                    // download supplies one.
                    Uri desUri = manager.getUriForDownloadedFile(id);
                    filename = desUri.getPath();
                }
                ApkUtils.installApk(context, filename);
                System.out.println("下载成功, 打开文件, 文件路径: " + filename);
        }
    }
}
