package com.syraro.android.views.guidance;

import android.app.Activity;

import com.syraro.android.views.guide.core.Controller;

/**
 * Invitation screen's name for the guide engine in views.guide.core.
 */
public class Guide {
    public static Controller with(Activity activity) {
        return new Controller(activity);
    }
}
