/*
 * Building an instance starts the check at once. version.xml is fetched, the result is moved to
 * the main thread, and UpdateCallback is told whether the server's versionCode is above this
 * build's. UpdateCallback then drives the rest: downloadAPK, or checkPatch and downloadPatch, then
 * updateAPK or updatePatch, and finally onUpdateEnd. Downloads run on a worker thread, and every
 * callback is posted back to the main looper. versionData is set only by the check, so any method
 * that reads it belongs after that.
 */
package com.quatevel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.cundong.utils.PatchUtils;
import com.fenvilor.gamemaniasport.BuildConfig;
import com.fenvilor.gamemaniasport.core.BaseActivity;
import com.net.NetApi;
import com.net.NetHttpsUtils;
import com.quatevel.data.VersionData;
import com.utils.ApkUtils;
import com.utils.FileFormatUtils;
import com.utils.LogShow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * One update check: reads version.xml, lets UpdateCallback ask the user, downloads and installs
 * the new APK or patch. The listener gets 1 to go on to the game, 0 to close the app.
 * APK_UPDATE_URL and PATCH_URL may be set as system properties to point at another server.
 */
public class AutoUpdateAPK {

    private static final String TAG = AutoUpdateAPK.class.getSimpleName();
    /**
     * Holds the last instance built, so other code reaches the running check through getInstance.
     */
    private static AutoUpdateAPK instance;

    private final BaseActivity activity;
    private final ValueCallback<Integer> listener;
    /**
     * Posts work onto the main thread, where UpdateCallback and the listener are called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UpdateCallback updateCallback;
    private VersionData versionData;

    /**
     * True while the patch, not the whole APK, is downloaded.
     */
    public boolean isDownPatch;

    public AutoUpdateAPK(BaseActivity activity, ValueCallback<Integer> listener) {
        instance = this;
        this.activity = activity;
        this.listener = listener;
        updateCallback = new UpdateCallback();
        DownloadVersion.downloadVersionXML(System.getProperty("APK_UPDATE_URL", BuildConfig.APK_UPDATE_URL),
                data -> handler.post(() -> {
                    versionData = data;
                    if (data == null) {
                        // Without version.xml there is no game address to open.
                        listener.onReceiveValue(0);
                    } else {
                        // For example, a server versionCode of 5 against build 4 reports an
                        // update, while an equal or lower code reports none.
                        updateCallback.checkUpdateCompleted(data.getVersionCode() > BuildConfig.VERSION_CODE, data);
                    }
                }));
    }

    public static AutoUpdateAPK getInstance() {
        return instance;
    }

    public Context getContext() {
        return activity;
    }

    public boolean isMandatoryUpdate() {
        // For example, minVersionCode 5 with this build at 4 makes the update mandatory.
        return BuildConfig.VERSION_CODE < versionData.getMinVersionCode();
    }

    /**
     * The patch from this version to the new one, e.g. "1_2.patch".
     */
    private String patchName() {
        return BuildConfig.VERSION_CODE + "_" + versionData.getVersionCode() + ".patch";
    }

    private String patchUrl() {
        // The prefix and the patch name are joined with nothing between them, so the configured
        // prefix must end where the file name begins, for example with "/".
        return System.getProperty("PATCH_URL", BuildConfig.PATCH_URL) + patchName();
    }

    private File patchFile() {
        return new File(FileFormatUtils.getAPKDirectory(), patchName());
    }

    private File apkFile() {
        return new File(FileFormatUtils.getAPKDirectory(), BuildConfig.UPDATE_APK_FILE_NAME);
    }

    /**
     * Asks the server for the patch from this version to the new one.
     */
    public void checkPatch(Callback callback) {
        // Runs asynchronously, and the caller's Callback receives either the response or the
        // failure.
        NetHttpsUtils.getInstance().getRetrofit().create(NetApi.class).getVserion(patchUrl()).enqueue(callback);
    }

    public void downloadAPK() {
        // Set before the download starts, so code that reads isDownPatch later knows which file
        // arrived.
        isDownPatch = false;
        download(versionData.getUrl(), apkFile());
    }

    public void downloadPatch() {
        isDownPatch = true;
        download(patchUrl(), patchFile());
    }

    /**
     * Downloads off the main thread; progress and the result reach UpdateCallback on the main one.
     */
    private void download(String url, File file) {
        new Thread(() -> {
            try {
                Response<ResponseBody> response = NetHttpsUtils.getInstance().getRetrofit()
                        .create(NetApi.class).getVserion(url).execute();
                if (!response.isSuccessful()) {
                    // A non-2xx answer is turned into an IOException so it takes the same path as
                    // a network error.
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                ResponseBody body = response.body();
                // contentLength is -1 when the size is unknown, and in that case progress stays at
                // 0.
                long total = body.contentLength();
                // try-with-resources closes both streams even when a read or write fails, and that
                // happens before the failure is reported.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // For example, 3,000 of 12,000 bytes gives 25. A value is posted only when
                        // the whole percent changes, so a download of known size posts at most 100
                        // times.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != shown) {
                            shown = progress;
                            handler.post(() -> updateCallback.downloadProgressChanged(progress));
                        }
                    }
                }
                // Posted after the streams are closed, so the file is complete by the time
                // UpdateCallback sees success.
                handler.post(() -> updateCallback.downloadCompleted(true, null));
            } catch (IOException e) {
                LogShow.e(TAG, "download failed", e);
                handler.post(() -> updateCallback.downloadCompleted(false, e.getMessage()));
            }
        }).start();
    }

    /**
     * Installs autoupdate.apk; without the install permission BaseActivity asks first and resumes
     * the install from onActivityResult.
     */
    public void updateAPK() {
        String path = apkFile().getPath();
        if (activity.checkAppInstall(path)) {
            ApkUtils.installApk(activity, path);
        }
    }

    /**
     * Merges the installed APK and the patch into autoupdate.apk, then installs it.
     */
    public void updatePatch() {
        String oldApk = activity.getApplicationInfo().sourceDir;
        // A result of 0 counts as success. Any other result reaches UpdateCallback as a failed
        // download with the text "patch failed".
        if (PatchUtils.patch(oldApk, apkFile().getPath(), patchFile().getPath()) == 0) {
            updateAPK();
        } else {
            updateCallback.downloadCompleted(false, "patch failed");
        }
    }

    /**
     * 2: no update, 3: an optional update declined, 1: an update given up, which closes the app
     * when the update is mandatory.
     */
    public void onUpdateEnd(int code) {
        LogShow.i(TAG, "onUpdateEnd " + code);
        // For example, code 1 on a mandatory update sends 0 and the app closes. Codes 2 and 3, or
        // code 1 on an optional update, send 1 and the game opens.
        listener.onReceiveValue(code == 1 && isMandatoryUpdate() ? 0 : 1);
    }
}
