// Stand-in for panelSwitchHelper (com.effective.android.panel): switches an activity between its soft keyboard and its panels.
package com.effective.android.panel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.effective.android.panel.view.panel.PanelContainer;


public class PanelSwitchHelper {

    private static final String TAG = "PanelSwitchHelper";

    private final Activity activity;
    private final boolean logTrack;

    private PanelSwitchHelper(Builder builder) {
        activity = builder.activity;
        logTrack = builder.logTrack;
    }

    /** Hides the soft keyboard and every open panel. */
    public void resetState() {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View tokenView = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
        hidePanels(activity.getWindow().getDecorView());
        if (logTrack) Log.d(TAG, "resetState");
    }

    private static void hidePanels(View view) {
        if (view instanceof PanelContainer) {
            view.setVisibility(View.GONE);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) hidePanels(group.getChildAt(i));
        }
    }

    public static class Builder {
        private final Activity activity;
        private boolean logTrack;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder logTrack(boolean logTrack) {
            this.logTrack = logTrack;
            return this;
        }

        /** How far content scrolls when the keyboard opens; this stand-in measures no keyboard, so nothing scrolls. */
        public Builder addContentScrollMeasurer(ContentScrollMeasurer measurer) {
            return this;
        }

        /** With showKeyboard the focused view gets the soft keyboard at once. */
        public PanelSwitchHelper build(boolean showKeyboard) {
            PanelSwitchHelper helper = new PanelSwitchHelper(this);
            View focus = activity.getCurrentFocus();
            if (showKeyboard && focus != null) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, 0);
            }
            return helper;
        }
    }
}
