// Stand-in for panelSwitchHelper (com.effective.android.panel): tells how far one content view scrolls when the keyboard or a panel opens.
package com.effective.android.panel.interfaces;

public interface ContentScrollMeasurer {

    int getScrollDistance(int defaultDistance);

    int getScrollViewId();
}
