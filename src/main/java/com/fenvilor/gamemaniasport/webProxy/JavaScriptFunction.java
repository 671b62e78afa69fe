/*
 * Bridge object exposed to page JavaScript: each @JavascriptInterface method forwards a page
 * request to a device feature, Facebook login or game analytics. Results go back to the page by
 * loading javascript: URLs that call named page functions. The constructor registers the Facebook
 * login callback, which answers through FBSuccess, FBCancel or FBError, and the hosting activity
 * must pass its results to onActivityResult for that callback to fire. The page's periodic onThrob
 * calls feed a CrashMonitor whose crash callback shows a restart alert. Several methods cast the
 * context to WebActivity, so it must be one.
 */
package com.fenvilor.gamemaniasport.webProxy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.quatevel.DialogHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.fenvilor.gamemaniasport.R;
import com.fenvilor.gamemaniasport.WebActivity;
import com.fenvilor.gamemaniasport.events.ActionEvents;
import com.fenvilor.gamemaniasport.firebase.FirebaseHelper;
import com.fenvilor.gamemaniasport.interfaces.IJavaScriptFunction;
import com.fenvilor.gamemaniasport.notification.NotificationUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.utils.ApkUtils;
import com.utils.FileFormatUtils;
import com.utils.LogShow;
import com.utils.RxBus;
import com.utils.SystemUtils;

import java.util.Arrays;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptFunction implements IJavaScriptFunction {

    private WebView webView;
    private Context context;
    /**
     * Receives Facebook login activity results forwarded through onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Created once in the constructor; onThrob starts its checking the first time it is called.
     */
    private CrashMonitor crashMonitor;
    private static String TAG = "JavaScriptFunction";

    public JavaScriptFunction(Context context, final WebView webView) {
        this.webView = webView;
        this.context = context;

        // Created before registering, so the LoginManager callback is bound to this manager; the
        // same instance must later receive onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The access token is serialized with Gson and placed inside single quotes
                        // as the FBSuccess argument.
                        String accessTokenJson = new Gson().toJson(loginResult.getAccessToken());
                        LogShow.d("login userId = " + loginResult.getAccessToken().getUserId());

                        webView.loadUrl("javascript:FBSuccess('" + accessTokenJson + "')");
                    }

                    @Override
                    public void onCancel() {
                        webView.loadUrl("javascript:FBCancel()");
                        LogShow.i("登录取消");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // 堆栈信息含换行和引号,需转义成JS字符串
                        webView.loadUrl("javascript:FBError(" + JSONObject.quote(Log.getStackTraceString(e)) + ")");
                        LogShow.i("登录失败 | ", e);
                    }
                });

        // The crash callback runs on the monitor's executor thread and hands the restart error
        // string to SystemUtils.showAlertExit.
        crashMonitor = new CrashMonitor();
        crashMonitor.setOnCrashedListener(new CrashMonitor.OnCrashedListener() {
            @Override
            public void onCrashed() {
                SystemUtils.showAlertExit("", context.getString(R.string.error_restart), "OK");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void openApp(String packageName, String uriPath, String url, String jsonData) {
        LogShow.d(TAG,
                "openApp:packageName=" + packageName + ",uriPath=" + uriPath + "," + "url=" + url +
                ",jsonData=" + jsonData);
        ApkUtils.openApp(context, packageName, uriPath, url, jsonData);
    }

    @Override
    @JavascriptInterface
    public void restartApp() {
        LogShow.d(TAG, "restartApp:");
        ApkUtils.restartAppAlert(context);
    }

    @Override
    @JavascriptInterface
    public void showBadger(int value) {
        LogShow.d(TAG, "showBadger:value=" + value);
        ShortcutBadger.applyCount(context, value);
    }

    @Override
    @JavascriptInterface
    public long downloadFile(String url, String title, String description) {
        LogShow.d(TAG, "downloadFile:url=" + url + ",title=" + title + ",des=" + description);
        // Whatever value FileFormatUtils.downloadFile returns is handed straight back to the
        // JavaScript caller as a number.
        return FileFormatUtils.downloadFile(context, url, title, description);
    }

    @Override
    @JavascriptInterface
    public void clipData(String value) {
        LogShow.d(TAG, "clipData:value=" + value);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", value);
        // getSystemService may return null, in which case the copy is skipped without any report
        // to the page.
        if (cmb != null) {
            cmb.setPrimaryClip(clip); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
        }
    }

    @Override
    @JavascriptInterface
    public void openBrowser(String url) {
        LogShow.d(TAG, "openBrowser:url=" + url);
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Starts a view intent for whatever URI the page supplies; if no activity can handle it,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    @Override
    @JavascriptInterface
    public void alert(final String title, final String message, String okText, String canceText,
                      final String method) {
        LogShow.d(TAG,
                "alert:title=" + title + ",message=" + message + ",ok=" + okText + "," + "canceText=" + canceText
                +
                ",method=" + method);
        // Both buttons call the page function named by method with a JSON string, {"result":true}
        // for OK or {"result":false} for cancel, so the page learns which button was pressed;
        // method is placed into the script unchanged.
        DialogHelper.Confirm(context, title, message, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:" + method + "('" + jsonObject.toString() + "')");
            }
        }, canceText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:" + method + "('" + jsonObject.toString() + "')");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void log(String str) {
        LogShow.i(str);
    }

    @Override
    @JavascriptInterface
    public void exitApp() {
        LogShow.d(TAG, "exitApp:");
        ApkUtils.exit();
    }

    @Override
    @JavascriptInterface
    public void toast(String toastStr, int time) {
        LogShow.d(TAG, "toast:toastStr=" + toastStr + ",duration=" + time);
        // time is passed as the Toast duration, which Toast reads as LENGTH_SHORT (0) or
        // LENGTH_LONG (1).
        Toast.makeText(context, toastStr, time).show();
    }

    @Override
    @JavascriptInterface
    public void sendNotification(String json) {
        LogShow.d(TAG, "sendNotification:json=" + json);
        Intent intent = new Intent();
        try {
            // All six keys are required, with id an int and the rest strings. A missing or
            // mistyped key throws JSONException, which is logged, and no notification is sent.
            // Example input:
            // {"id":1,"title":"a","text":"b","ticker":"c","subText":"d","open":"e"}.
            JSONObject jsonObject = new JSONObject(json);
            intent.putExtra("id", jsonObject.getInt("id"));
            intent.putExtra("title", jsonObject.getString("title"));
            intent.putExtra("text", jsonObject.getString("text"));
            intent.putExtra("ticker", jsonObject.getString("ticker"));
            intent.putExtra("subText", jsonObject.getString("subText"));
            intent.putExtra("open", jsonObject.getString("open"));
            NotificationUtils.sendNotification(context, intent);
        } catch (JSONException e) {
            LogShow.e(TAG, e.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void share(int type, String url, String msg) {
        LogShow.d(TAG, "share:type=" + type + ",url=" + url + ",content=" + msg);
    }

    @Override
    @JavascriptInterface
    public void onThrob(long interval) {
        LogShow.d(TAG, "onThrob:tag=" + interval);
        // Each heartbeat stamps the current time, and the first one also starts the monitor with
        // the page's interval. Intervals sent later are ignored because isWorking then stays true.
        if (crashMonitor != null) {
            crashMonitor.updateTimer(new Date().getTime());
            if (!crashMonitor.isWorking()) {
                crashMonitor.monitorPageCrashed(interval);
            }
        }
    }

    @Override
    @JavascriptInterface
    public String getIMEI() {
        LogShow.d(TAG, "getIMEI:");
        // The string from ApkUtils.getIMEI goes straight to JavaScript, and a null arrives in the
        // page as null.
        return ApkUtils.getIMEI(context);
    }

    /**
     * Runs on the bridge thread and casts context to WebActivity; the int is passed through
     * unchanged.
     */
    @JavascriptInterface
    public void setScreenOrientation(int o) {
        ((WebActivity) context).setScreenOrientation(o);
    }

    @JavascriptInterface
    public void sendFirebaseEvent(String json) {
        // The page's JSON string is passed on unparsed.
        FirebaseHelper.reportFbEmpEvent(context, json);
    }

    @JavascriptInterface
    public void inputShow(String value, int maxLength, int inputId, String regex) {
        LogShow.d(TAG,"inputShow:"+maxLength+" | "+inputId+" | "+regex+" | "+value);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value",value);
            jsonObject.put("maxLength",maxLength);
            jsonObject.put("inputId",inputId);
            jsonObject.put("regex",regex);
            // webView.post moves sending the RxBus event from the JavaScript bridge thread onto
            // the UI thread.
            webView.post(() -> RxBus.getInstance().post(new ActionEvents(1,jsonObject)));
        }catch (JSONException e){
            LogShow.e(getClass(), null, e);
        }
    }

    @Override
    @JavascriptInterface
    public String getMetaData(String name) {
        LogShow.d(TAG, "getMetaData:");
        return ApkUtils.getMetaData(context, name);
    }

    @JavascriptInterface
    public void clearHistory() {
        // Only sets a flag; MyWebViewClient.doUpdateVisitedHistory clears the WebView history on
        // the next history update and then resets the flag.
        LogShow.d(TAG, "clearHistory:");
        ((WebActivity) context).isClearHistory = true;
    }

    @JavascriptInterface
    public void reload() {
        LogShow.d(TAG, "reload:");
        // JS接口运行在非UI线程,WebView方法须回到UI线程调用
        webView.post(() -> webView.reload());
    }

    @JavascriptInterface
    public void FBLogin() {
        LogShow.d(TAG, "FBLogin:");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as logged in only when it is present and unexpired. Otherwise a Facebook
        // login activity starts with public_profile, and its outcome reaches the page through the
        // constructor's callback.
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired());
        if(!isLoggedIn){
            LoginManager.getInstance().logInWithReadPermissions(
                    (WebActivity) context, Arrays.asList("public_profile"));
        }else{
            String accessTokenJson = new Gson().toJson(accessToken);
            LogShow.d("login userId = " + accessToken.getUserId());
            // A current token is reported at once through the same FBSuccess page function, posted
            // to the UI thread because bridge methods run off it.
            webView.post(() -> webView.loadUrl("javascript:FBSuccess('" + accessTokenJson + "')"));
        }

    }

    @JavascriptInterface
    public void FBLogOut() {
        LogShow.d(TAG, "FBLogOut:");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired());
        // Logout happens only when a valid token exists, and nothing is reported back to the page.
        if(isLoggedIn){
            LoginManager.getInstance().logOut();
        }
    }

    @JavascriptInterface
    public String FBCheckloginState() {
        LogShow.d(TAG, "FBCheckloginState:");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired());
        if(isLoggedIn){
            String accessTokenJson = new Gson().toJson(accessToken);
            LogShow.d("login userId = " + accessToken.getUserId());
            return accessTokenJson;
        }
        // Returns null, seen as null in JavaScript, when no valid token exists; otherwise returns
        // the token's Gson JSON.
        return null;
    }

    @JavascriptInterface
    public void onProfileSignIn(String ID, String Provider) {
        // Forwards the page's account id and provider to MobclickAgent sign-in tracking.
        MobclickAgent.onProfileSignIn(ID, Provider);
    }

    @JavascriptInterface
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    /**
     * 游戏中购买道具时调用该接口。
     *
     * @param item 购买的道具
     * @param amount 道具数量
     * @param price 道具单价
     */
    @JavascriptInterface
    public void buy(String item, int amount, double price) {
        UMGameAgent.buy(item, amount, price);
    }

    /**
     * 玩家在游戏中从客户端间接用真实货币购买游戏币。
     *
     * @param cash 充值的金额
     * @param source 支付渠道（实际支付时对应的支付渠道）
     * @param coin 玩家当前使用的游戏币总量
     */
    @JavascriptInterface
    public void pay(double cash, double coin, int source) {
        // JavaScript must pass the arguments in signature order: cash, coin, then source.
        UMGameAgent.pay(cash, coin, source);
    }

    /**
     * 玩家在游戏中从客户端间接使用真实货币购买道具。
     *
     * @param cash 支付的金额
     * @param item 购买的道具
     * @param amount 道具数量
     * @param price 道具单价
     * @param source 支付渠道（实际支付时对应的支付渠道）
     */
    @JavascriptInterface
    public void payAndBuy(double cash, String item, int amount, double price, int source) {
        // Uses the five-argument UMGameAgent.pay overload, which also records the item bought.
        UMGameAgent.pay(cash, item, amount, price, source);
    }

    /**
     * 玩家在游戏中的货币兑换
     *
     * @param cash 用法币兑换的数量
     * @param currencyType 货币单位
     * @param coin 兑换的游戏币数量
     * @param source 支付渠道（实际支付时对应的支付渠道）
     * @param item 金币兑换的物品
     */
    @JavascriptInterface
    public void exchange(double cash, String currencyType, double coin, int source, String item) {
        UMGameAgent.exchange(cash, currencyType, coin, source, item);
    }

    /**
     * 玩家在游戏中使用道具时统计道具使用信息。
     *
     * @param itemName 道具名称
     * @param amount 消费数量
     * @param price 道具单价
     */
    @JavascriptInterface
    public void use(String itemName, int amount, double price) {
        UMGameAgent.use(itemName, amount, price);
    }

    /**
     * 玩家在游戏中获得游戏币时, 统计游戏币的获得原因以及获取数量。
     *
     * @param coin 获取游戏币的数量
     * @param souce 触发源
     */
    @JavascriptInterface
    public void bonus(double coin, int souce) {
        UMGameAgent.bonus(coin, souce);
    }

    /**
     * 玩家在游戏中获得道具时，统计道具的获得途径以及获取数量。
     *
     * @param item 获取的道具名称
     * @param amount 获取的道具数量
     * @param price 道具单价
     * @param souce 触发源
     */
    @JavascriptInterface
    public void bonusItem(String item, int amount, double price, int souce) {
        // Calls the item overload of UMGameAgent.bonus, distinct from the coin-only bonus above.
        UMGameAgent.bonus(item, amount, price, souce);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting activity must forward its results here, or the Facebook login callback
        // registered in the constructor never receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
