/*
 * The home screen's page type for the guide engine: highlights made through it are plain
 * rectangles with no padding, and its ready listener is adapted to the engine's callback,
 * receiving the running Controller as a GuideController.
 */
package com.syraro.android.views.onboarding.model;

import android.view.View;

import com.syraro.android.views.guide.core.Page;
import com.syraro.android.views.onboarding.listener.LayoutReadyListener;

/**
 * Home screen's name for a guide page of the engine in views.guide.core.
 */
public class GuidePageConfig extends Page<GuidePageConfig> {
    public static GuidePageConfig newInstance() {
        return new GuidePageConfig();
    }

    public GuidePageConfig addHighlight(View view) {
        return highlight(view, false, 0);
    }

    public GuidePageConfig setOnLayoutReadyListener(LayoutReadyListener listener) {
        return callback(listener::onLayoutReady);
    }
}
