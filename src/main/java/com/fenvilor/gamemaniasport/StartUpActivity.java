/*
 * Startup screen that sits between the launcher relay and WebActivity. onCreate applies the flavor
 * config, sets the Umeng scenario, records the activity in SystemUtils.activity and calls
 * permission(). The checkApkUpdate override runs AppUpdateManage's update check and uploads any
 * crash log left in error.log. The update result arrives in valueCallback: 1 continues to
 * WebActivity, and any other value exits the app. The "isFirst" preference decides the layout in
 * getContentId and is cleared once WebActivity has been started.
 */
package com.fenvilor.gamemaniasport;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.quatevel.AppUpdateManage;
import com.quatevel.DialogHelper;
import com.quatevel.DownloadVersion;
import com.gamemania.flavors.FlavorConfig;
import com.net.NetApi;
import com.net.NetHttpsUtils;
import com.fenvilor.gamemaniasport.core.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.utils.ApkUtils;
import com.utils.FileFormatUtils;
import com.utils.LogShow;
import com.utils.SharedPreUtils;
import com.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartUpActivity extends BaseActivity {

    private static String TAG = "StartUpActivity";

    static {
        // Loaded in a static initializer, so the native library is present as soon as the class is
        // first used, before onCreate.
        System.loadLibrary("ApkPatchLibrary");
    }

    /**
     * All three views are optional bindings and stay null if the current layout lacks the id,
     * which is why every use is null-checked.
     */
    @Nullable
    @BindView(R.id.msg)
    public TextView msgText;
    @Nullable
    @BindView(R.id.ad_pro)
    public ProgressBar progressBar;
    @Nullable
    @BindView(R.id.ad_btn)
    public Button okBtn;

    /**
     * Set in getContentId and read by valueCallback. It is true only when the ad layout was chosen
     * for a first launch.
     */
    boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogShow.d(TAG, "onCreate ---- 1");
        // When the task was already running, the activity forwards only if there is a data URI,
        // then finishes without flavor config, permissions or the update check.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

            if (getIntent().getData() != null) {
                openActivity();
            }
            finish();
            return;
        }
        FlavorConfig.getInstance().flavorConfig(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        LogShow.d(TAG, "onCreate ---- 2");
        if (msgText != null) {
            msgText.setVisibility(View.GONE);
        }

        SystemUtils.activity = this;

        permission();
    }

    @Override
    protected int getContentId() {
        // Defaults to true when the key is absent. The ad layout is used only on a first launch
        // when BUILD_TYPE contains "sport"; otherwise isFirst is forced false so the callback does
        // not wait for the button. With BUILD_TYPE "slotsngRelease" the check fails, so
        // activity_start_up is chosen here.
        isFirst = SharedPreUtils.getInstance().getBoolean("isFirst", true);
        if (!(isFirst && StringUtils.contains(BuildConfig.BUILD_TYPE, "sport"))) {
            isFirst = false;
            return R.layout.activity_start_up;
        }
        return R.layout.ad_layout;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogShow.d(TAG, "onNewIntent = " + intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁止物理返回键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SystemUtils.hook(this);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void checkApkUpdate() {
        super.checkApkUpdate();
        LogShow.d(TAG, "checkApkUpdate");
        AppUpdateManage.checkApkUpdate(this, valueCallback);



        checkErrorLog();
    }

    /**
     * Any result other than 1 exits through ApkUtils.exit. For 1, AppUpdateManage.deleteAssets
     * runs first, and the country code is only logged.
     */
    ValueCallback<Integer> valueCallback = result -> {
        if (1 == result) {
            AppUpdateManage.deleteAssets();

            String country = Locale.getDefault().getCountry();
            LogShow.i(TAG, country);
            if (isFirst) {
                // On a first launch the progress bar is hidden and the button waits for a tap
                // before opening WebActivity.
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if (okBtn != null) {
                    okBtn.setVisibility(View.VISIBLE);
                    okBtn.setOnClickListener(v -> openActivity());
                }
            } else {
                openActivity();
            }
        } else {
            ApkUtils.exit();
        }
    };

    public void openActivity() {
        // Before Android 5.0 WebActivity is not opened and this activity stays alive. The dialog
        // opens the app URL in a browser, with the current millis as v so each URL differs.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            DialogHelper.Confirm(this,"","Oops, "+getString(R.string.app_name)+" APP is only available for Android OS 5.0 and up! But you can always play the game directly with a moblie browser like Chrome. (Opera mini is under development)",
                    "OK",(dialog, which) -> {
                        String url = DownloadVersion.getVersionData().getAppurl() + "?v=" + System.currentTimeMillis();
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(url));
                        startActivity(it);
                    },null,null);
            return;
        }
        // Forwards the action, extras and data so a launch URI reaches WebActivity. isFirst is
        // cleared only here, so the ad screen keeps appearing until WebActivity has actually been
        // started.
        Intent intent = new Intent(this, WebActivity.class);
        intent.setAction(getIntent().getAction());
        intent.putExtras(getIntent());
        intent.setData(getIntent().getData());
        LogShow.d(TAG, "openActivity ----  " + intent.toString());
        startActivity(intent);
        SharedPreUtils.getInstance().putBoolean("isFirst",false);
        finish();
    }


    /**
     * Uploads a non-empty error.log as the "data" field through NetApi.sendCrash. The file is
     * deleted on any HTTP response, but a network failure leaves it for the next start. An empty
     * file is deleted at once, and a read error is printed with the file left in place.
     */
    private void checkErrorLog() {
        File file = new File(FileFormatUtils.getMainDirectory(), "error.log");
        try {
            LogShow.d(TAG, "checkErrorLog ---  " + file.exists() + "   ---------  " + file.getPath());
            if (file.exists()) {
                String content = FileUtils.readFileToString(file, Charset.defaultCharset());
                LogShow.d(TAG, "checkErrorLog --------- 文本长度=" + content.length());
                if (content.length() > 0) {
                    NetApi netApi = NetHttpsUtils.getInstance().getRetrofit().create(NetApi.class);
                    Map<String, String> params = new HashMap<>();
                    params.put("data", content);
                    netApi.sendCrash(params).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            LogShow.d(TAG, "onResponse");
                            file.delete();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LogShow.e(TAG, "upload error file failure");
                        }
                    });
                } else {
                    file.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
