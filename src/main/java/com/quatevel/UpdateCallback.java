/*
 * Drives the update dialogs for AutoUpdateAPK. After a check it asks whether a patch exists, then
 * shows, through the Handler, a dialog offering either a full or a patch download. A percentage
 * progress dialog runs while downloading, and on completion the result is installed or a retry is
 * offered. Every step gets its context and state from AutoUpdateAPK.getInstance(), so that
 * instance has to stay set while these dialogs and callbacks are live. The shared
 * updateProgressDialog is created at each download start and then updated or dismissed by the
 * download callbacks.
 */
package com.quatevel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.quatevel.data.VersionData;
import com.games.slotsng.R;
import com.utils.LogShow;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateCallback implements IUpdateCallback {

    private static final String TAG = UpdateCallback.class.getSimpleName();

    private ProgressDialog updateProgressDialog = null;

    /**
     * Moves dialog display onto this handler's Looper thread. A message with what 1 shows the
     * full-package dialog and one with what 2 shows the dialog that also offers the patch; both
     * carry the VersionData in obj.
     */
    static class MHandler extends Handler {
        UpdateCallback outerClass;

        MHandler(UpdateCallback outerClass) {
            this.outerClass = outerClass;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    outerClass.showDownloadApkDialog((VersionData) msg.obj);
                    break;
                case 2:
                    outerClass.showDownloadPatchDialog((VersionData) msg.obj);
                    break;
            }
        }
    }

    /**
     * The no-argument Handler binds to the current thread's Looper, so UpdateCallback has to be
     * constructed on a thread that has one, normally the main thread.
     */
    private MHandler showDialog = new MHandler(this);

    @Override
    public void downloadProgressChanged(int progress) {
        // Progress is ignored until showProgressDialog has run. The value is a percentage, since
        // the dialog's maximum is 100.
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
            updateProgressDialog.setProgress(progress);
        }
    }

    /**
     * 下载完成后更新
     */
    @Override
    public void downloadCompleted(Boolean success, CharSequence errorInfo) {
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
            updateProgressDialog.dismiss();
        }
        LogShow.i(TAG, "完成结果=" + success + " | error=" + errorInfo);
        // isDownPatch selects whether the patch or the full APK is applied, matching what was
        // downloaded.
        if (success) {
            if (AutoUpdateAPK.getInstance() != null) {
                if (AutoUpdateAPK.getInstance().isDownPatch) {
                    AutoUpdateAPK.getInstance().updatePatch();
                } else {
                    AutoUpdateAPK.getInstance().updateAPK();
                }
            }
        } else {
            if (AutoUpdateAPK.getInstance() == null) {
                return;
            }

            // On failure a retry dialog repeats the same kind of download with a fresh progress
            // dialog, and its cancel button ends the update with code 1.
            DialogHelper.Confirm(AutoUpdateAPK.getInstance().getContext(), getString(R.string.update_tip_title_unsuccessful),
                    getString(R.string.update_tip_content_unsuccessful),
                    getString(R.string.update_tip_btn_try_agin), (dialog, which) -> {
                        showProgressDialog();
                        if (AutoUpdateAPK.getInstance().isDownPatch) {
                            AutoUpdateAPK.getInstance().downloadPatch();
                        } else {
                            AutoUpdateAPK.getInstance().downloadAPK();
                        }
                    }, getString(R.string.update_tip_btn_cancel), (dialog, which) -> {
                        AutoUpdateAPK.getInstance().onUpdateEnd(1);
                    });
        }
    }


    @Override
    public void downloadCanceled() {
        LogShow.i(TAG, "download canceled");
    }

    /**
     * 检查更新完成，下载差分包还是下载完整包确认对话框
     */
    @Override
    public void checkUpdateCompleted(Boolean hasUpdate, final VersionData versionData) {
        // Without an AutoUpdateAPK instance there is no context for dialogs, so the result is
        // dropped.
        if (AutoUpdateAPK.getInstance() == null) {
            return;
        }
        if (hasUpdate) {
            // Retrofit calls onResponse for any HTTP reply whatever its status, so only a
            // successful one offers the patch; an error status or a transport failure falls back
            // to the full-package dialog.
            AutoUpdateAPK.getInstance().checkPatch(new retrofit2.Callback() {

                @Override
                public void onResponse(Call call, Response response) {
                    showDialog.sendMessage(showDialog.obtainMessage(response.isSuccessful() ? 2 : 1, versionData));
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    showDialog.sendMessage(showDialog.obtainMessage(1, versionData));
                }
            });
        } else {
            // When there is no update, the flow ends with code 2 and no dialog is shown.
            AutoUpdateAPK.getInstance().onUpdateEnd(2);
        }
    }

    void showDownloadPatchDialog(VersionData versionData) {
        LogShow.i(TAG, "showDownloadPatchDialog=" + versionData);
        Context activity = AutoUpdateAPK.getInstance().getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.update_tip_title));
        // The default text is the update message filled with the app name. Server content replaces
        // it, with each # becoming a line break, so Fixes#Faster shows as two lines.
        String message = String.format(activity.getString(R.string.update_tip_content),
                activity.getString(com.umeng.R.string.app_name));
        if (!StringUtils.isEmpty(versionData.getContent())) {
            message = StringUtils.replace(versionData.getContent(), "#", "\n");
        }
        builder.setMessage(message);
        // The positive button downloads the full APK and the negative one the patch, each with a
        // new progress dialog.
        builder.setPositiveButton("Complete update", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                AutoUpdateAPK.getInstance().downloadAPK();
            }
        });
        builder.setNegativeButton("Less data update", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                AutoUpdateAPK.getInstance().downloadPatch();
            }
        });
        // A mandatory update gets no cancel button, and setCancelable(false) below also blocks the
        // back key, leaving only the two download choices.
        if (!AutoUpdateAPK.getInstance().isMandatoryUpdate()) {
            builder.setNeutralButton(getString(R.string.update_tip_btn_cancel),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (AutoUpdateAPK.getInstance().isMandatoryUpdate()) {
                                AutoUpdateAPK.getInstance().onUpdateEnd(1);
                            } else {
                                AutoUpdateAPK.getInstance().onUpdateEnd(3);
                            }
                        }
                    });
        }
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Same flow as the patch dialog, but it is built through DialogHelper and offers only the full
     * APK download.
     */
    void showDownloadApkDialog(VersionData versionData) {
        LogShow.i(TAG, "showDownloadApkDialog=" + versionData);
        Context activity = AutoUpdateAPK.getInstance().getContext();
        String message = String.format(activity.getString(R.string.update_tip_content),
                activity.getString(com.umeng.R.string.app_name));
        if (!StringUtils.isEmpty(versionData.getContent())) {
            message = StringUtils.replace(versionData.getContent(), "#", "\n");
        }
        AlertDialog.Builder builder = DialogHelper.createDialog(activity,
                activity.getString(R.string.update_tip_title), message);
        builder.setPositiveButton(getString(R.string.update_tip_btn_update), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                AutoUpdateAPK.getInstance().downloadAPK();
            }
        });
        if (!AutoUpdateAPK.getInstance().isMandatoryUpdate()) {
            builder.setNegativeButton(getString(R.string.update_tip_btn_cancel),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (AutoUpdateAPK.getInstance().isMandatoryUpdate()) {
                                AutoUpdateAPK.getInstance().onUpdateEnd(1);
                            } else {
                                AutoUpdateAPK.getInstance().onUpdateEnd(3);
                            }
                        }
                    });
        }
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void showProgressDialog() {
        // Each download start replaces the field with a new dialog, so the progress and completion
        // callbacks act on the latest one.
        updateProgressDialog = new ProgressDialog(AutoUpdateAPK.getInstance().getContext());
        updateProgressDialog.setMessage(getString(R.string.update_progress));
        updateProgressDialog.setIndeterminate(false);
        updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateProgressDialog.setMax(100);
        updateProgressDialog.setProgress(0);
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.setCanceledOnTouchOutside(false);
        updateProgressDialog.show();
    }

    /**
     * Resolves resources through the AutoUpdateAPK context, so it throws when that instance is
     * null.
     */
    public String getString(int resId) {
        return AutoUpdateAPK.getInstance().getContext().getString(resId);
    }
}
