/*
 * Crash handler installed by MainApplication. It turns an uncaught throwable's stack trace into
 * text, logs it, appends device and app version details, and writes the result to error.log in the
 * main directory, replacing any earlier file. It then waits three seconds and restarts the app
 * through ApkUtils.restartApp. StartUpActivity later reads and uploads this same error.log.
 */
package com.fenvilor.gamemaniasport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.utils.ApkUtils;
import com.utils.FileFormatUtils;
import com.utils.LogShow;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

public class SimpleUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "SimpleUncaughtExceptionHandler";
    /**
     * MainApplication passes the application itself, which is used both to look up package info
     * and to restart the app.
     */
    private Context context;

    public SimpleUncaughtExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //采集错误信息
        StringWriter sw = new StringWriter();
        //将出错的栈信息输出到printWriter中
        e.printStackTrace(new PrintWriter(sw));

        String info = sw.toString();
        LogShow.i(TAG, info);

        saveCrashInfoFile(info);

    }

    /**
     * 保存错误信息到文件中
     */
    private void saveCrashInfoFile(String error) {
        try {
            // If getHandSetInfo or the write throws, no file is written; the catch still restarts.
            StringBuffer info = new StringBuffer().append(error).append("\n").append(getHandSetInfo());
            File fileLog = new File(FileFormatUtils.getMainDirectory(), "error.log");
            FileUtils.write(fileLog, info, Charset.defaultCharset());

            Thread.sleep(3 * 1000);
            ApkUtils.restartApp(context);
        } catch (Exception e) {
            e.printStackTrace();
            ApkUtils.restartApp(context);
        }
    }

    /**
     * 用来获取应用与手机硬件相关的信息
     */
    private String getHandSetInfo() throws PackageManager.NameNotFoundException {
        // Builds newline-separated lines for model, manufacturer, SDK level, OS release and the
        // installed versionName and versionCode. NameNotFoundException from the package lookup
        // propagates to saveCrashInfoFile, which catches it.
        StringBuffer sb = new StringBuffer();
        sb.append("手机型号:" + Build.MODEL);  //设备型号
        sb.append("\n手机厂商:"+Build.MANUFACTURER);
        sb.append("\nSDK版本:" + Build.VERSION.SDK_INT);  //SDK版本
        sb.append("\n系统版本:" + Build.VERSION.RELEASE);  //系统版本
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        sb.append("\n版本名:" + pi.versionName); //版本名
        sb.append("\n版本号:" + pi.versionCode); //版本号
        return sb.toString();
    }

}
