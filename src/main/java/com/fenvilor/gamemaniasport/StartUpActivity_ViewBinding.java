/*
 * ButterKnife binding for StartUpActivity. The constructor finds the msg, ad_pro and ad_btn views
 * in the decor view, or in a given root, and assigns them to the activity's fields. A field is
 * left null when its view is absent, and unbind clears all three.
 */
package com.fenvilor.gamemaniasport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StartUpActivity_ViewBinding implements Unbinder {
  private StartUpActivity target;

  @UiThread
  public StartUpActivity_ViewBinding(StartUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartUpActivity_ViewBinding(StartUpActivity target, View source) {
    this.target = target;

    target.msgText = Utils.findOptionalViewAsType(source, R.id.msg, "field 'msgText'", TextView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.ad_pro, "field 'progressBar'", ProgressBar.class);
    target.okBtn = Utils.findOptionalViewAsType(source, R.id.ad_btn, "field 'okBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartUpActivity target = this.target;
    // The target reference is cleared before the fields, so a second unbind call throws
    // IllegalStateException instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgText = null;
    target.progressBar = null;
    target.okBtn = null;
  }
}
