package com.syraro.android.utils;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status bar of the login screens: transparent, the screen's art drawn under it.
 */
public class StatusBarUtils {

    public static void setStatusBar(Activity activity) {
        ImmersionBar.with(activity).transparentStatusBar().init();
    }
}
