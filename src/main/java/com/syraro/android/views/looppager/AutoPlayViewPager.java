/*
 * A self-rescheduling runnable advances the pager one page with animation every three seconds. It
 * is posted when the view attaches to a window and removed when it detaches, so off-screen pagers
 * stop.
 */
package com.syraro.android.views.looppager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves on to the next page by itself every few seconds while it is on screen.
 */
public class AutoPlayViewPager extends ViewPager {
    private static final long INTERVAL = 3000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With no adapter or no pages the advance is skipped, but the timer keeps
            // rescheduling.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoPlayViewPager(Context context) {
        super(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach posts once, and detach removes the runnable, so repeated attaches never
        // stack up timers.
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
