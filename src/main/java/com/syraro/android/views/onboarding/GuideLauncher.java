package com.syraro.android.views.onboarding;

import android.app.Activity;

import com.syraro.android.views.guide.core.Controller;

/**
 * Home screen's name for the guide engine in views.guide.core.
 */
public class GuideLauncher {
    public static Controller with(Activity activity) {
        return new Controller(activity);
    }
}
