/*
 * Declares one object's callable operations, each taking only strings, ints and longs and
 * returning nothing, a string or a long.
 */
package com.fenvilor.gamemaniasport.interfaces;

public interface IJavaScriptFunction {

    String getMetaData(String name);

    void clipData(String value);

    void toast(String msg, int duration);

    void share(int type, String url, String msg);

    void openBrowser(String address);

    String getIMEI();

    void log(String msg);

    void exitApp();

    void restartApp();

    void showBadger(int count);

    void alert(String title, String message, String positiveButton, String negativeButton, String method);

    long downloadFile(String url, String title, String description);

    void openApp(String packageName, String uriPath, String url, String jsonData);

    void onThrob(long interval);

    /**
     * Takes all notification parameters as one string, unlike NotificationUtils.sendNotification,
     * which takes an Intent.
     */
    void sendNotification(String params);
}
