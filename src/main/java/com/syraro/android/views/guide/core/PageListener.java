package com.syraro.android.views.guide.core;

/**
 * Told the index of each page the guide shows.
 */
public interface PageListener {
    void onPageSwitched(int page);
}
