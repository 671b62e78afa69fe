/*
 * Passes runtime permission requests to a PermissionHelper and lets subclasses react through the
 * two callback methods, which are empty here. The helper is created in onCreate with this activity
 * as its callback. It receives the system's result in onRequestPermissionsResult and is detached
 * and dropped in onDestroy.
 */
package com.fenvilor.gamemaniasport.core;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * 权限请求Activity
 */
public class BasePermissionActivity extends AppCompatActivity implements PermissionHelper.OnRequestPermissionCallBack {
    private PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 初始化权限请求处理器，传递当前的Activity实例
        mPermissionHelper = new PermissionHelper(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void requestPermissionSuccess(int requestCode, String... permissions) {

    }

    @Override
    public void requestPermissionFail(int requestCode, String... permissions) {

    }
    /**
     * Below Android 6.0, permissions are granted at install, so this returns true without asking.
     */
    public boolean requestPermission( int requestCode,String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mPermissionHelper.requestPermissions(this, requestCode, permissions);
        }else{
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The null check covers a result that arrives after onDestroy has dropped the helper.
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPermissionHelper != null) {
            mPermissionHelper.removeCallback();
            mPermissionHelper = null;
        }
    }
}
