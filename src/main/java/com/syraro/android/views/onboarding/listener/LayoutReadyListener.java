package com.syraro.android.views.onboarding.listener;

import android.view.View;

import com.syraro.android.views.guide.core.GuideController;

/**
 * Gets a guide page's inflated layout and the running guide.
 */
public interface LayoutReadyListener {
    void onLayoutReady(View view, GuideController guideController);
}
