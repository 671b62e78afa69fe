/*
 * Routes WebView navigation: URLs starting with http or ftp load in the WebView, while any other
 * scheme is parsed as an intent URI and handed to the system. It also clears the WebView's back
 * history once, after the page asks for it through WebActivity.isClearHistory.
 */
package com.fenvilor.gamemaniasport.webProxy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvilor.gamemaniasport.WebActivity;
import com.utils.LogShow;

import java.net.URISyntaxException;

public class MyWebViewClient extends WebViewClient {
    private WebActivity webActivity;
    private static String TAG = "MyWebViewClient";

    public MyWebViewClient(WebActivity webActivity) {
        super();
        this.webActivity = webActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http") && !url.startsWith("https") &&
                !url.startsWith("ftp")) {//非http/ftp链接交给系统处理
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector and adding BROWSABLE keeps the parsed intent
                // from naming a specific component, so it reaches only activities that accept
                // browsable intents.
                intent.setComponent(null);
                intent.setSelector(null);
                webActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                LogShow.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                // Returning false on failure lets the WebView try to load the URL itself.
                return false;
            } catch (ActivityNotFoundException e) {
                LogShow.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 更新网页跳转记录 - 可清空
     * @param view
     * @param url
     * @param isReload
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (webActivity.isClearHistory) {
            view.clearHistory();
        }
        // The flag is reset on every history update, so a clear request applies only to the next
        // navigation.
        webActivity.isClearHistory = false;
    }
}
