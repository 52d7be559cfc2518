package com.syraro.android.views.guide.core;

/**
 * What a guide page's listener may do with the running guide.
 */
public interface GuideController {
    /** Replaces the shown page with the page at this index (from 0). */
    void showPage(int position);

    /** Ends the guide. */
    void remove();
}
