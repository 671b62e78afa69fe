/*
 * Each method only logs under the inherited Umeng tag: init sets nothing up, and no purchase,
 * payment, exchange, use or bonus is counted or stored.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for Umeng game analytics: each call is logged with its values; nothing is sent.
 */
public class UMGameAgent extends MobclickAgent {

    public static void init(Context context) {
        Log.i(TAG, "UMGameAgent.init");
    }

    public static void buy(String item, int amount, double price) {
        Log.i(TAG, "buy item=" + item + " amount=" + amount + " price=" + price);
    }

    public static void pay(double cash, double coin, int source) {
        Log.i(TAG, "pay cash=" + cash + " coin=" + coin + " source=" + source);
    }

    public static void pay(double cash, String item, int amount, double price, int source) {
        Log.i(TAG, "pay cash=" + cash + " item=" + item + " amount=" + amount + " price=" + price + " source=" + source);
    }

    public static void exchange(double cash, String currencyType, double coin, int source, String item) {
        Log.i(TAG, "exchange cash=" + cash + " currency=" + currencyType + " coin=" + coin + " source=" + source + " item=" + item);
    }

    public static void use(String item, int amount, double price) {
        Log.i(TAG, "use item=" + item + " amount=" + amount + " price=" + price);
    }

    public static void bonus(double coin, int trigger) {
        Log.i(TAG, "bonus coin=" + coin + " trigger=" + trigger);
    }

    public static void bonus(String item, int amount, double price, int trigger) {
        Log.i(TAG, "bonus item=" + item + " amount=" + amount + " price=" + price + " trigger=" + trigger);
    }
}
