/*
 * Launcher relay that forwards the incoming intent's action, extras and data to another activity
 * and then finishes, so it never stays on screen. When the intent has
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT, the app's task was already running. In that case it forwards to
 * WebActivity only if the intent carries a data URI, and otherwise just closes. On a fresh start
 * it records itself in SystemUtils.activity and forwards to StartUpActivity.
 */
package com.fenvilor.gamemaniasport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.fenvilor.gamemaniasport.core.BaseActivity;
import com.utils.LogShow;
import com.utils.SystemUtils;

public class MainActivity extends BaseActivity {


    private static String TAG = "MainActivity";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogShow.d(TAG, "onCreate ---- 1");
        LogShow.i(TAG, "onCreate : getAction=" + getIntent().getAction());
        LogShow.i(TAG, "onCreate : getFlags=" + getIntent().getFlags());
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

            if (getIntent().getData() != null) {
                openActivity(WebActivity.class);
            }
            finish();
            return;
        }

        SystemUtils.activity = this;

        LogShow.d(TAG, "onCreate ---- 2");
        openActivity(null);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁止物理返回键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key after SystemUtils.hook runs, so the default
                // back handling never happens.
                SystemUtils.hook(this);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A null class means StartUpActivity. Copying the action, extras and data keeps any launch URI
     * intact for the next screen.
     */
    private void openActivity(Class cls) {


        if (null == cls) {
            cls = StartUpActivity.class;
        }
        Intent intent = new Intent(MainActivity.this, cls);
        intent.setAction(getIntent().getAction());
        intent.putExtras(getIntent());
        intent.setData(getIntent().getData());
        LogShow.d(TAG, "openActivity ----  " + intent.toString());
        startActivity(intent);

    }

    @Override
    protected int getContentId() {
        return R.layout.activity_main;
    }
}
