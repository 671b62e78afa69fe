/*
 * Base screen for the app's activities. onCreate requests landscape, inflates the layout from
 * getContentId, binds views with ButterKnife, keeps the screen on, goes full screen and applies
 * the build's language. It also runs the permission and APK-update flow: permission asks for
 * storage and phone-state access and then calls the checkApkUpdate hook, either at once or through
 * requestPermissionSuccess. checkAppInstall obtains the unknown-sources grant and keeps the APK
 * path so onActivityResult can install it. Rx subscriptions added through addDisposable and the
 * ButterKnife binding are released in onDestroy.
 */
package com.fenvilor.gamemaniasport.core;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quatevel.AppUpdateManage;
import com.quatevel.DialogHelper;
import com.fenvilor.gamemaniasport.BuildConfig;
import com.fenvilor.gamemaniasport.R;
import com.utils.ApkUtils;
import com.utils.LogShow;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public abstract class BaseActivity extends BasePermissionActivity {
    /**
     * Request code for the unknown-sources settings screen opened from checkAppInstall;
     * onActivityResult matches on it to install the kept APK.
     */
    public static final int INSTALL_PERMISS_CODE = 102;
    private Unbinder butter;
    /**
     * APK path kept between checkAppInstall's dialog and the settings screen's result; it stays
     * null until the user taps OK in that dialog.
     */
    private String installApkUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation(0);
        // The layout must be inflated before ButterKnife binds on the next line, because
        // ButterKnife looks the views up in the inflated content.
        setContentView(getContentId());
        butter = ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_FULLSCREEN is added only when the window lacks it, so a window that is already full
        // screen is left as it is.
        if (!isFullScreen(this)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        defLanguge();
    }

    /**
     * Description 设置屏幕方向
     *
     * @param screen 0 为横屏，其他为竖屏
     */
    public void setScreenOrientation(int screen) {
        // Nothing is requested when the device is already in the wanted orientation. For example,
        // screen 0 while in landscape falls through both branches, and the earlier requested
        // orientation stays.
        if (screen == 0 && getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.
                    SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screen != 0 && getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Description 判断是否全屏
     */
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * BuildConfig.LANGUAGE is "en", so the default branch runs and the locale is English.
     */
    public void defLanguge() {
            // Any value other than "zh", such as "fr", falls to English, so every build value
            // yields a defined locale.
            switch (BuildConfig.LANGUAGE) {
                case "zh":
                    changeLocale(Locale.SIMPLIFIED_CHINESE);
                    break;
                default:
                    changeLocale(Locale.ENGLISH);
                    break;
            }

    }

    /**
     * Writes the locale into the shared Resources configuration in place and pushes it back with
     * updateConfiguration, so strings looked up afterwards through getResources use it.
     */
    public void changeLocale(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The build's language is applied again after every configuration change, so the locale
        // set by changeLocale is restored over the new configuration.
        defLanguge();
    }

    // -------------------------------------- RxJava --------------------------------------------

    protected CompositeDisposable mDisposable;

    /**
     * The CompositeDisposable is created on first use; onDestroy clears it, which disposes every
     * subscription added here.
     */
    protected void addDisposable(Disposable disposable) {
        if (mDisposable == null)
            mDisposable = new CompositeDisposable();
        mDisposable.add(disposable);
    }

    /**
     * Opens the system screen for drawing over other apps. The result returns to onActivityResult
     * under REQUEST_CODE, where only a granted state is logged.
     */
    protected void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Request code for the storage and phone-state batch in permission; both permission callbacks
     * act only on this code.
     */
    protected static final int GRANT_READ_WRITE = 100;


    /**
     * requestPermission returns true below Android 6.0 and otherwise what PermissionHelper
     * reports. On true the update check runs at once; on false it waits for
     * requestPermissionSuccess.
     */
    protected void permission() {
        //Android 6.0需要动态申请权限
        if (requestPermission(GRANT_READ_WRITE, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)){
            checkApkUpdate();
        }
    }

    @Override
    public void requestPermissionSuccess(int requestCode, String... permissions) {
        super.requestPermissionSuccess(requestCode, permissions);
        if (requestCode == GRANT_READ_WRITE) {
            checkApkUpdate();
        }
    }

    @Override
    public void requestPermissionFail(int requestCode, String... permissions) {
        super.requestPermissionFail(requestCode, permissions);
        if (requestCode == GRANT_READ_WRITE) {
            // Without these permissions the screen shows the tip and closes itself, so no update
            // check runs.
            Toast.makeText(this, R.string.PermissionTip, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    protected static final int REQUEST_CODE = 105;

    /**
     * 授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // 悬浮窗
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        LogShow.i(this.getClass(), "onActivityResult granted");


                    }
                }
                break;
            // Back from the network settings only re-runs the update check; the result code is not
            // looked at.
            case AppUpdateManage.AR_CHECK_UPDATE:
                checkApkUpdate();
                break;
            case INSTALL_PERMISS_CODE:
                LogShow.i(this.getClass(), "resultCode = " + resultCode);
                // The APK is installed only when the settings screen returns RESULT_OK. That screen
                // hands back no extras, so the path is the one checkAppInstall kept.
                if (resultCode == Activity.RESULT_OK) {
                    LogShow.i(this.getClass(), "onActivityResult url = " + installApkUrl);
                    ApkUtils.installApk(this,installApkUrl);
                }
                break;
        }
    }

    protected abstract @LayoutRes
    int getContentId();

    /**
     * Empty hook for subclasses. It runs after the permission batch is granted and again when the
     * user returns under AppUpdateManage.AR_CHECK_UPDATE.
     */
    protected void checkApkUpdate() {

    }

    /**
     * Returns whether APKs from unknown sources may be installed now. Below Android 8.0 no grant
     * is needed, so the result is true. Otherwise, without the grant, it shows a dialog and
     * returns false, and installing apkurl waits for onActivityResult.
     */
    public boolean checkAppInstall(final String apkurl) {
        boolean haveInstallPermission;
        //先获取是否有安装未知来源应用的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            haveInstallPermission =
                    getPackageManager().canRequestPackageInstalls();
        } else {
            haveInstallPermission = true;
        }
        LogShow.i(this.getClass(), "haveInstallPermission = " + haveInstallPermission);
        if (!haveInstallPermission) {//没有权限
            //弹框提示用户手动打开
            DialogHelper.Confirm(this, "Prompt", "To install an app, you need to open the " +
                    "unknown source permission. Please go to Settings to open the permission.", "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //此方法需要API>=26才能使用
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            // ACTION_MANAGE_UNKNOWN_APP_SOURCES needs API 26. This branch is
                            // reached only on 8.0 or higher, because haveInstallPermission is
                            // forced true below that.
                            Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            // Kept for onActivityResult, which installs it on RESULT_OK.
                            installApkUrl = apkurl;
                            startActivityForResult(intent, INSTALL_PERMISS_CODE);
                        }
                    }, null, null);
        }
        return haveInstallPermission;
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens before super.onDestroy. Nulling butter afterwards turns a repeated
        // call into a no-op.
        if (butter != null) {
            butter.unbind();
        }
        butter = null;
        if (mDisposable != null) {
            // clear disposes every added subscription but keeps the container usable, unlike
            // dispose.
            mDisposable.clear();
        }
        super.onDestroy();
    }
}
