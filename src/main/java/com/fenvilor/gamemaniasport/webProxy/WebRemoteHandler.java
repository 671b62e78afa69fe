/*
 * Fills the notification's RemoteViews with one tap action on remote_open, and that action carries
 * the extra "type" = 1.
 */
package com.fenvilor.gamemaniasport.webProxy;

import android.os.Bundle;
import android.widget.RemoteViews;

import com.fenvilor.gamemaniasport.R;
import com.fenvilor.gamemaniasport.core.BaseRemoteHandler;

/**
 * The ongoing notification of the game screen, loaded by WebActivity by name: a tap reopens the
 * game through RemoteReceiver (type 1).
 */
public class WebRemoteHandler extends BaseRemoteHandler {

    public WebRemoteHandler() {
        isOpen = true;
    }

    @Override
    protected void initRemoteData(RemoteViews view) {
        Bundle bundle = new Bundle();
        // This extra is what marks the tap as the reopen-the-game action.
        bundle.putInt("type", 1);
        addIntent(1, view, R.id.remote_open, bundle);
    }
}
