/*
 * Fades an image view's alpha up and down for as long as it sits in a window. The animator is
 * built and started in onAttachedToWindow and cancelled in onDetachedFromWindow.
 */
package com.syraro.android.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimImageView extends AppCompatImageView {

    /**
     * Replaced by a fresh animator on each attach; null only before the first attach.
     */
    ObjectAnimator animator;

    public AnimImageView(Context context) {
        this(context, null);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Alpha runs from 0.2 to 1 and back. Each leg takes 1000 ms, and an INFINITE repeat count
        // repeats it forever.
        animator = ObjectAnimator.ofFloat(this, "alpha", 0.2f, 1f);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // cancel stops the animation where it is, so alpha keeps its last value, somewhere
            // between 0.2 and 1.
            animator.cancel();
        }
    }
}
