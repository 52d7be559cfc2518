package com.syraro.android.views.onboarding.listener;

import com.syraro.android.views.guide.core.PageListener;

/**
 * Home screen's name for the guide engine's page listener.
 */
public interface PageSwitchListener extends PageListener {
}
