/*
 * Turns a JSON string shaped like the samples above each method into a Firebase Analytics event.
 * eventName becomes the event name, and eventValue goes into the bundle under the key value. The
 * two methods differ only in reading that value as a string or as a long. Malformed JSON or a
 * missing key is printed and no event is logged.
 */
package com.fenvilor.gamemaniasport.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.LogShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Firebase工作助理
 */
public class FirebaseHelper {

    /*
    {
        "eventName": "UserCheckin",
        "eventValue": "1231231",
    }
     */
    @SuppressWarnings("unused")
    public static void reportFbEmpEvent(Context context, String value) {
        try {
            LogShow.i("FirebaseHelper", "reportFbEmpEvent=" + value);
            JSONObject object = new JSONObject(value);
            String name = object.getString("eventName");
            // getString coerces numbers, so "eventValue": 1231231 is read as the string "1231231".
            String val = object.getString("eventValue");
            Bundle bundle = new Bundle();
            bundle.putString("value", val);
            // Any JSONException raised above skips this call, so bad input never produces a
            // partial event.
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    {
        "eventName": "UserCheckin",
        "eventValue": "456"
    }
     */
    @SuppressWarnings("unused")
    public static void reportFbEvent(Context context, String value) {
        try {
            LogShow.i("FirebaseHelper", "reportFbEvent=" + value);
            JSONObject object = new JSONObject(value);
            String name = object.getString("eventName");
            // getLong also accepts a numeric string such as "456"; a non-numeric value like "abc"
            // throws, and the event is skipped.
            long val = object.getLong("eventValue");
            Bundle bundle = new Bundle();
            bundle.putLong("value", val);
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
