/*
 * Pulses the image's alpha between 0.2 and 1.0 while it is attached to a window, starting after a
 * random delay so that several views pulse out of step. The constructor first starts a fade toward
 * 0 with ViewPropertyAnimator, and each attach creates a fresh alpha animator.
 */
package com.syraro.android.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Random;

public class LightImageView extends AppCompatImageView {
    public LightImageView(Context context) {
        this(context, null);
    }


    ObjectAnimator alphaAnimator;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A delay between 0 and 2999 ms.
        long delay = new Random().nextInt(3000);
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.2f, 1.0f);
        // REVERSE with a 1000 ms duration gives a 2 s cycle, rising to 1.0 and then falling back
        // to 0.2.
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setStartDelay(delay);
        alphaAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pulse after detach; the next attach builds a new animator.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

    public LightImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewPropertyAnimator propertyAnimator = animate();
        // Fades toward 0 with the default duration; once the delayed pulse starts, it sets the
        // alpha from 0.2 upward.
        propertyAnimator.alpha(0.0f);
        propertyAnimator.start();
    }
}
