// Stand-in for panelSwitchHelper (com.effective.android.panel): holds the panels; PanelSwitchHelper.resetState hides it.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanelContainer extends FrameLayout {

    public PanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
