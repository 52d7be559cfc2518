package com.syraro.android.views.guidance.listener;

import android.view.View;

import com.syraro.android.views.guide.core.Controller;

/**
 * Gets a guide page's inflated layout and the running guide.
 */
public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
