package com.fenvilor.gamemaniasport.interfaces;

public interface IJavaScriptFunction {

    String getMetaData(String name);

    void clipData(String Value);

    void toast(String msg, int duration);

    void share(int type, String url, String msg);

    void openBrowser(String address);

    String getIMEI();

    void log(String msg);

    void exitApp();

    void restartApp();

    void showBadger(int count);

    void alert(String title, String message, String positiveButton, String negativeButton, String neutralButton);

    long downloadFile(String savePath, String fileName, String url);

    void openApp(String pName, String uri, String url, String packageName);

    void onThrob(long microSecond);

    void sendNotification(String params);
}
