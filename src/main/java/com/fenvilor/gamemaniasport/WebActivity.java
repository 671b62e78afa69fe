/*
 * Hosts a game web page in a full-screen WebView and connects it to native Android features.
 * onCreate configures the view, installs the page and chrome clients and a JavaScript bridge, and
 * subscribes to bus events. Code 1 events open an off-screen native text field for the page, and
 * code 2 events load a URL. showIntent picks the start URL from the launching intent, and loadWeb
 * adds a cache-busting parameter to every URL it loads. Activity results and permission callbacks
 * are passed on to the bridge and the chrome client.
 */
package com.fenvilor.gamemaniasport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;

import com.quatevel.DownloadVersion;
import com.fenvilor.gamemaniasport.core.BaseActivity;
import com.fenvilor.gamemaniasport.core.MyWebView;
import com.fenvilor.gamemaniasport.events.ActionEvents;
import com.fenvilor.gamemaniasport.interfaces.IRemoteHandler;
import com.fenvilor.gamemaniasport.webProxy.JavaScriptFunction;
import com.fenvilor.gamemaniasport.webProxy.MyWebChromeClient;
import com.fenvilor.gamemaniasport.webProxy.MyWebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.utils.ExamineTextWatcher;
import com.utils.LogShow;
import com.utils.RxBus;
import com.utils.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import java.util.Set;

public class WebActivity extends BaseActivity {

    private static String TAG = WebActivity.class.getSimpleName();
    @BindView(R.id.webId)
    public MyWebView webView;

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    @BindView(R.id.input)
    public EditText editText;

    private ExamineTextWatcher examineTextWatcher;

    /**
     * Set to true by every loadWeb call and never reset in this class.
     */
    public boolean isClearHistory;

    private JavaScriptFunction javaScriptFunction;

    private MyWebChromeClient webChromeClient;

    private IRemoteHandler webRemoteHandler;

    @Override
    protected int getContentId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This runs before super.onCreate: the window resizes for the keyboard and starts with the
        // keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        SystemUtils.activity = this;
        // webView is read right after super.onCreate, so the base class must already have inflated
        // getContentId's layout and bound the fields.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webChromeClient = new MyWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        javaScriptFunction = new JavaScriptFunction(this, webView);
        // Page scripts reach javaScriptFunction through the global name held in
        // BuildConfig.JAVA_TO_JS.
        webView.addJavascriptInterface(javaScriptFunction, BuildConfig.JAVA_TO_JS);
        webView.setBackgroundColor(Color.parseColor("#000000"));
        UMGameAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        // 游戏初始化
        UMGameAgent.init(this);
        // The watcher gets both the field and the web view, so text typed into the hidden field is
        // passed on through it rather than shown on screen.
        examineTextWatcher = new ExamineTextWatcher(editText, webView);
        addDisposable(RxBus.getInstance().toObservable(ActionEvents.class).subscribeOn(AndroidSchedulers.mainThread()).subscribe(actionEvents -> {
            LogShow.i(getClass(), "code" + actionEvents.getCode());
            switch (actionEvents.getCode()) {
                case 1:
                    JSONObject jsonObject = actionEvents.getJsonObject();
                    // Missing keys fall back to input 1, a 10-character limit, and an empty value
                    // and regex.
                    int inputId = jsonObject.optInt("inputId", 1);
                    int maxLength = jsonObject.optInt("maxLength", 10);
                    String value = jsonObject.optString("value", "");
                    String regex = jsonObject.optString("regex", "");
                    examineTextWatcher.setInputId(inputId);
                    examineTextWatcher.setRegex(regex);
                    editText.setText(value);
                    // Puts the caret after the preset value so typing appends to it.
                    editText.setSelection(editText.getText().length());
                    setEditable(editText, maxLength, true);
                    showSoftInputFromWindow(editText);
                    break;

                case 2:
                    JSONObject jsonObjectLoadUrl = actionEvents.getJsonObject();
                    String url = jsonObjectLoadUrl.optString("url");
                    // Posting to the view queues the load on the view's message loop, and an empty
                    // or missing url is ignored.
                    webView.post(() -> {
                        if (StringUtils.isNotEmpty(url)) {
                            webView.loadUrl(url);
                        }
                    });
            }

        }));

        /**
         * 给输入框一个不可用的位置
         */
        editText.setY(-10000);
        // The field sits at y -10000, far off screen, so the user never sees it.
        editText.addTextChangedListener(examineTextWatcher);
        showIntent();

        try {
            // The handler is looked up by name at runtime, and if it cannot be loaded, cast or
            // created, the notification step is skipped and only a log line is written.
            Class clazz = Class.forName("com.fenvilor.gamemaniasport.webProxy.WebRemoteHandler");
            webRemoteHandler = (IRemoteHandler) clazz.newInstance();
            webRemoteHandler.setContext(this);
            webRemoteHandler.showNotificationRemoteViews();
        } catch (Exception e) {
            LogShow.i(getClass(), "ClassNotFoundException");
        }
    }

    /**
     * Makes the field focusable again before asking the input method to show the keyboard for it.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed, because all paths return true.
        LogShow.d("onKeyDown keycode=" + keyCode + ", canGoBack=" + webView.canGoBack());
        boolean isKey = keyCode == KeyEvent.KEYCODE_BACK;
        // Back first walks the page history, for example from a second page back to the first.
        if (isKey && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (isKey) {
            // 拦截BACK键
            SystemUtils.hook(this);
            return true;
        }
        // 屏蔽其余按键
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that showIntent reads the new one.
        setIntent(intent);
        showIntent();
    }

    /**
     * An http or https link on the app's host is loaded as it is. Any other data URI only supplies
     * its query: for example ?a=1&b=2 becomes appurl?a=1&b=2. With no intent, no data or no query,
     * the plain appurl is loaded.
     */
    private void showIntent() {
        Intent intent = getIntent();
        LogShow.d(TAG, "showIntent1=" + intent);
        if (intent != null) {
            String param = null;
            Uri uri = intent.getData();
            LogShow.d(TAG, "showIntent2:" + uri);
            if (uri != null) {
                String path = uri.toString();
                LogShow.d(TAG, "path:" + uri.toString());
                if ((StringUtils.startsWith(path, "https:") || StringUtils.startsWith(path, "http:")) && isAppHost(uri)) {
                    loadWeb(path);
                    return;
                }
                Set<String> keySet = uri.getQueryParameterNames();
                for (String key : keySet) {
                    String value = uri.getQueryParameter(key);
                    if (param == null) {
                        param = "?" + key + "=" + value;
                    } else {
                        param += "&" + key + "=" + value;
                    }
                }
            }
            if (!StringUtils.isEmpty(param)) {
                LogShow.d(TAG, "external call start app , param=" + param);
                loadWeb(DownloadVersion.getVersionData().getAppurl() + param);
            } else {
                loadWeb(DownloadVersion.getVersionData().getAppurl());
            }
            // Clears the handled intent, so a later call without a new intent takes the else
            // branch.
            setIntent(null);
        } else {
            loadWeb(DownloadVersion.getVersionData().getAppurl());
        }
    }

    /**
     * The link's host is compared with the app URL's host, ignoring case, and a missing host on
     * either side returns false.
     */
    private boolean isAppHost(Uri uri) {
        String host = uri.getHost();
        String appUrl = DownloadVersion.getVersionData().getAppurl();
        if (host == null || appUrl == null) {
            return false;
        }
        return StringUtils.equalsIgnoreCase(host, Uri.parse(appUrl).getHost());
    }

    public void loadWeb(String url) {
        String param = BuildConfig.URL_PARAM;
        // A URL that already has a query gets &v=, otherwise ?v=. For example, page?a=1 becomes
        // page?a=1&v=<millis>, so each load has a distinct URL for the cache.
        if (StringUtils.contains(url, "?")) {
            url += "&v=" + System.currentTimeMillis();
        } else {
            url += "?v=" + System.currentTimeMillis();
        }
        // A non-empty BuildConfig.URL_PARAM is always appended with &, which is valid because a ?
        // is present by this point.
        url += StringUtils.isEmpty(param) ? "" : "&" + param;
        LogShow.d(TAG, "loadWeb：url=" + url);
        isClearHistory = true;
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the bridge and the chrome client, with no request-code
        // filtering here.
        javaScriptFunction.onActivityResult(requestCode, resultCode, data);
        webChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestPermissionSuccess(int requestCode, String... perms) {
        super.requestPermissionSuccess(requestCode, perms);
        // Any granted permission request opens the chooser intent, and its result comes back
        // through onActivityResult to webChromeClient.
        startActivityForResult(webChromeClient.createDefaultOpenableIntent(), MyWebChromeClient.FILECHOOSER_RESULTCODE);
    }

    @Override
    public void requestPermissionFail(int requestCode, String... perms) {
        super.requestPermissionFail(requestCode, perms);
        Toast.makeText(WebActivity.this, R.string.PermissionTip, Toast.LENGTH_LONG).show();
    }

    private void setEditable(EditText editText, int maxTextLength, boolean isUsable) {

        if (isUsable) {
            // 输入框允许输入
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
            editText.setCursorVisible(true);
        } else {
            // 输入框不允许输入
            editText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Deletions keep the removed text and insertions become empty, so the content
                    // cannot change.
                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                }
            }});
            editText.setCursorVisible(false);
            editText.setFocusableInTouchMode(false);
            editText.clearFocus();
        }
    }
}
