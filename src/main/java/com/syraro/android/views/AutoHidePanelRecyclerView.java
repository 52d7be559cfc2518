/*
 * A vertical list that closes an open input panel when the user presses empty space in it, below
 * or between rows. A press that lands on a row is left alone, and the touch listener never
 * intercepts, so scrolling and row clicks work as usual. The panel helper is set from outside and
 * may be absent.
 */
package com.syraro.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoHidePanelRecyclerView extends RecyclerView {

    /**
     * Set through setPanelSwitchHelper; while it is null, presses on empty space do nothing.
     */
    com.effective.android.panel.PanelSwitchHelper panelSwitchHelper;

    public AutoHidePanelRecyclerView(Context context) {
        this(context, null);
    }

    public void setPanelSwitchHelper(com.effective.android.panel.PanelSwitchHelper panelSwitchHelper) {
        this.panelSwitchHelper = panelSwitchHelper;
    }

    public AutoHidePanelRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHidePanelRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after the super constructor, so this LinearLayoutManager replaces any layout manager
        // named in XML attributes.
        this.setLayoutManager(new LinearLayoutManager(context));
        addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only ACTION_DOWN is checked, so the panel closes at most once per gesture, and
                // only when the gesture starts outside every child. Returning false leaves the
                // event to the list.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    View view = rv.findChildViewUnder(e.getX(), e.getY());
                    if (view == null) {
                        hidePanel();
                    }
                }
                return false;
            }

            public void hidePanel() {
                if (panelSwitchHelper != null) {
                    panelSwitchHelper.resetState();
                }
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            public boolean isTouchInsideView(final View view, final MotionEvent ev) {
                if (view == null) return false;
                final int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                return loc[0] < ev.getRawX() && ev.getRawX() < loc[0] + view.getWidth() &&
                        loc[1] < ev.getRawY() && ev.getRawY() < loc[1] + view.getHeight();
            }
        });
    }
}
