package com.syraro.android.views.guidance.model;

import android.view.View;

import com.syraro.android.views.guidance.listener.OnLayoutInflatedListener;
import com.syraro.android.views.guide.core.Page;

/**
 * Invitation screen's name for a guide page of the engine in views.guide.core.
 */
public class GuidePage extends Page<GuidePage> {
    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view) {
        return highlight(view, false, 0);
    }

    /** padding widens the cut-out on every side (negative narrows it). */
    public GuidePage addShapedHighLight(View view, HighLight.Shape shape, int padding) {
        return highlight(view, shape == HighLight.Shape.CIRCLE, padding);
    }

    public GuidePage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        return callback(listener::onLayoutInflated);
    }
}
