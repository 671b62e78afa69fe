/*
 * One shared instance offers two hooks: one for the Application at start-up and one for each
 * Activity. In this flavor, each hook only logs the build flavor, and the second also logs the
 * activity's simple class name.
 */
package com.gamemania.flavors;

import android.app.Activity;
import android.app.Application;

import com.fenvilor.gamemaniasport.BuildConfig;
import com.utils.LogShow;

/**
 * The hooks of the build's flavor; the googleplay flavor has nothing to set up in them.
 */
public class FlavorConfig {

    private static final String TAG = "FlavorConfig";
    private static final FlavorConfig INSTANCE = new FlavorConfig();

    public static FlavorConfig getInstance() {
        return INSTANCE;
    }

    public void initFlavorSDK(Application application) {
        LogShow.i(TAG, "initFlavorSDK: " + BuildConfig.FLAVOR);
    }

    public void flavorConfig(Activity activity) {
        LogShow.i(TAG, "flavorConfig: " + BuildConfig.FLAVOR + " " + activity.getClass().getSimpleName());
    }
}
