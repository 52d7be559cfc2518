/*
 * Blinks a plain view between alpha 0.8 and 0.4, taking 400 ms per leg and reversing without end.
 * The animator is built on attach but not started there: window visibility changes start or cancel
 * it, and detach cancels it.
 */
package com.syraro.android.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AnimView extends View {

    ObjectAnimator animator;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ObjectAnimator.ofFloat(this, "alpha", 0.8f, 0.4f);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(400);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE stops it; INVISIBLE and VISIBLE both start it, so it also runs while the
        // window is invisible.
        if (visibility == View.GONE) {
            animator.cancel();
        } else {
            animator.start();
        }
    }
}
