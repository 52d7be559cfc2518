// Stand-in for panelSwitchHelper (com.effective.android.panel): the content part (list and input) of a PanelSwitchLayout.
package com.effective.android.panel.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearContentContainer extends LinearLayout {

    public LinearContentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
