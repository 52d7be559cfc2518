package com.syraro.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import lib.log.util.Logger;

/**
 * Seek bar that can only be dragged from its thumb, so tapping the track does not make the
 * progress jump.
 */
public class TouchSeekBar extends AppCompatSeekBar {

    public TouchSeekBar(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press counts only inside the thumb's current drawable bounds, edges included. The
            // bounds are in drawing space, which sits right by the left padding less the thumb
            // offset and down by the top padding.
            float x = event.getX() - getPaddingLeft() + getThumbOffset();
            float y = event.getY() - getPaddingTop();
            if (x >= getThumb().getBounds().left
                    && x <= getThumb().getBounds().right
                    && y <= getThumb().getBounds().bottom
                    && y >= getThumb().getBounds().top) {

                return super.onTouchEvent(event);

            } else {
                Logger.log("非按钮区域");
                // Returning false on DOWN means the rest of this gesture is not delivered here.
                return false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            return super.onTouchEvent(event);

        }
        return super.onTouchEvent(event);
    }


    public TouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
