/*
 * Checks a set of runtime permissions and asks the system only for those not yet granted. The
 * owning activity then forwards its onRequestPermissionsResult here, and the grant results are
 * folded into a single success or failure for the callback. The callback is kept until
 * removeCallback clears it, and any result that arrives after that is dropped.
 */
package com.fenvilor.gamemaniasport.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for the permissions not granted yet and reports the answer to its callback.
 */
public class PermissionHelper {

    private OnRequestPermissionCallBack callback;

    public PermissionHelper(OnRequestPermissionCallBack callback) {
        this.callback = callback;
    }

    /**
     * True when every permission is granted already; otherwise the missing ones are asked for and
     * the answer comes through onRequestPermissionsResult.
     */
    public boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Collects the permissions that are still denied, so the system dialog lists only those.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer arrives later through the activity, so false means "pending", not "refused".
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a failure. A single
        // denied entry fails the whole request: for example, [GRANTED, DENIED] reports
        // requestPermissionFail.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.requestPermissionSuccess(requestCode, permissions);
        } else {
            callback.requestPermissionFail(requestCode, permissions);
        }
    }

    /**
     * Call this before the owner goes away, so that a late result no longer reaches it.
     */
    public void removeCallback() {
        callback = null;
    }

    public interface OnRequestPermissionCallBack {
        void requestPermissionSuccess(int requestCode, String... permissions);

        void requestPermissionFail(int requestCode, String... permissions);
    }
}
