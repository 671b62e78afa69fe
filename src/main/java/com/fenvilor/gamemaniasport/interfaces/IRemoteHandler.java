/*
 * Declares a Context setter and a no-argument showNotificationRemoteViews call.
 */
package com.fenvilor.gamemaniasport.interfaces;

import android.content.Context;

public interface IRemoteHandler {
    void setContext(Context context);

    void showNotificationRemoteViews();
}
