package com.cundong.utils;

import android.util.Log;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Java side of the ApkPatchLibrary stand-in (the native library is stubs/native): a bspatch of the
 * old file with the patch into the new file, done by jbsdiff.
 */
public class PatchUtils {

    /**
     * 0 on success, -1 when the files can't be read or the patch doesn't fit.
     */
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newApkPath)) {
            Patch.patch(FileUtils.readFileToByteArray(new File(oldApkPath)),
                    FileUtils.readFileToByteArray(new File(patchPath)), out);
            return 0;
        } catch (Exception e) {
            Log.e("PatchUtils", "patch failed", e);
            return -1;
        }
    }
}
