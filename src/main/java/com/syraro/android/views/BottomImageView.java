/*
 * An image view that bobs while it is attached: an endless animation moves it from 10 pixels up
 * down to its resting place and back, one second each way. A fresh animator starts on every attach
 * and is cancelled on detach.
 */
package com.syraro.android.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BottomImageView extends AppCompatImageView {
    ObjectAnimator animator;

    public BottomImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built each time, so a reattached view starts the motion over from the
        // top instead of resuming.
        animator = ObjectAnimator.ofFloat(this, "translationY", -10, 0);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    public BottomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
