/*
 * Drives the page's loading progress bar and serves HTML file inputs by launching a chooser that
 * offers any openable file plus a camera capture. Only one pending request per callback style is
 * kept: the single-Uri callback from the openFileChooser overloads, or the Uri array callback from
 * onShowFileChooser. Both lead to the private openFileChooser, which requires camera permission
 * first. The hosting activity must pass its results to onActivityResult, which resolves the picked
 * or captured file, answers whichever callback is pending, then clears it so the next request is
 * accepted.
 */
package com.fenvilor.gamemaniasport.webProxy;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenvilor.gamemaniasport.WebActivity;
import com.utils.LogShow;

import java.io.File;

public class MyWebChromeClient extends WebChromeClient {
    private static final String TAG = "MyWebChromeClient";

    /**
     * Path the camera intent was asked to write to; it is set each time the chooser is built and
     * read when a result arrives without data.
     */
    private String mCameraFilePath;
    private WebActivity webActivity;
    /**
     * Pending callback for the single-file path; while it is non-null, new single-file requests
     * are ignored.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for the multi-file path; while it is non-null, onShowFileChooser declines
     * new requests.
     */
    public ValueCallback<Uri[]> mUploadsMessage;
    private ProgressBar progressBar;

    /**
     * Request code used both to start the chooser and to recognise its result.
     */
    public static int FILECHOOSER_RESULTCODE = 1000;
    private static int CAMERA_PERMISSIONS = 10;

    public MyWebChromeClient(WebActivity webActivity) {
        super();
        this.webActivity = webActivity;
        progressBar = webActivity.progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar hides; any lower value shows it again if hidden and sets its progress, so
        // a new page load brings it back.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);//加载完网页进度条消失
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);//如果gone的则设为可见
            }
            progressBar.setProgress(newProgress);//更新进度
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * 单文件选择回调
     *
     * @param valueCallback
     * @param acceptType
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        LogShow.i(TAG, "openFileChooser");
        // A second request while one is pending is dropped without answering its callback.
        if (mUploadMessage != null) {
            return;
        }
        mUploadMessage = valueCallback;
        openFileChooser();

    }

    /**
     * @param valueCallback
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.openFileChooser(valueCallback, "");
    }

    /**
     * @param valueCallback
     * @param acceptType
     * @param capture
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // acceptType and capture play no part in the choice; every overload opens the same
        // chooser.
        this.openFileChooser(valueCallback, acceptType);
    }

    /**
     * 多文件选择回调
     *
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        LogShow.i(TAG, "onShowFileChooser");
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        // Returns false when a request is already pending, so this client does not take over the
        // new callback; returning true means this client will answer filePathCallback.
        if (mUploadsMessage != null) {
            return false;
        }
        mUploadsMessage = filePathCallback;
        openFileChooser();
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Uri result = null;
            //如果选择文件是拍摄照片/录像需要返回结果不能为空
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            // Reached only when data itself is null; a cancelled result or a missing camera file
            // leaves result null, which the callbacks receive as no selection.
            if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                //直接调用摄像机返回onActivityResult值data值也为null
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    webActivity.sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            if (mUploadsMessage != null) {
                // The array path gets a fresh Intent carrying the resolved Uri when there is one,
                // otherwise the original data, so multi-select ClipData stays available.
                onActivityResultAboveL(requestCode, resultCode, result != null ? new Intent().setData(result) : data);
            } else if (mUploadMessage != null) {
                if (result != null) {
                    String path = result.getPath();
                    LogShow.i(TAG, path);
                    mUploadMessage.onReceiveValue(result);
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
                // Cleared so the next file input is accepted.
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadsMessage == null) {
            return;
        }
        Uri[] results = null;
        // A data string, when present, replaces any array built from ClipData, so the result is
        // then that single Uri.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            for (int i = 0; i < results.length; i++) {
                LogShow.i(TAG, results[i].getPath());
            }
        }
        // A null result, on cancel or empty data, tells WebView that no file was chosen; clearing
        // the field afterwards lets a new request in.
        mUploadsMessage.onReceiveValue(results);
        mUploadsMessage = null;
    }

    /**
     * Returns without launching when requestPermission reports false, and the pending callback
     * stays set.
     */
    private void openFileChooser() {
        // 需要相机权限
        if(!webActivity.requestPermission(CAMERA_PERMISSIONS, Manifest.permission.CAMERA)) return;
        webActivity.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
    }


    /**
     * ACTION_CHOOSER lists the camera intent as an extra initial choice beside the GET_CONTENT
     * target, which accepts any MIME type.
     */
    public Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // action plus the camera.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }

    /**
     * Each call picks a new timestamped JPEG path under DCIM/gamemania-photos and stores it in
     * mCameraFilePath, so onActivityResult can find only the capture from the most recent chooser.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "gamemania-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }
}
