/*
 * Each method only writes one info line under the Umeng tag; settings such as session length or
 * scenario type are not kept.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics: each call is logged with its values; nothing is sent.
 */
public class MobclickAgent {

    protected static final String TAG = "Umeng";

    public enum EScenarioType {
        E_UM_NORMAL, E_UM_GAME
    }

    public static void setSessionContinueMillis(long millis) {
        Log.i(TAG, "setSessionContinueMillis " + millis);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "setScenarioType " + type);
    }

    public static void onProfileSignIn(String provider, String id) {
        Log.i(TAG, "onProfileSignIn " + provider + " " + id);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "onProfileSignOff");
    }
}
