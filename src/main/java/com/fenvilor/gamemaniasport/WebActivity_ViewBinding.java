/*
 * Binds WebActivity's three view fields by id and sets them back to null on unbind.
 */
package com.fenvilor.gamemaniasport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvilor.gamemaniasport.core.MyWebView;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        // Uses the window's decor view as the root to search for the views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, naming the
        // field in the message.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webId, "field 'webView'", MyWebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.input, "field 'editText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebActivity target = this.target;
        // target is cleared before the fields are, so a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.progressBar = null;
        target.editText = null;
    }
}
