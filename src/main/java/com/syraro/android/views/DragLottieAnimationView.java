/*
 * Stacks two Lottie layers in a frame, a looping "blink" animation and a "still" one, and shows
 * one of them at a time; it can also be dragged by touch inside a rectangle from (0,0) to (maxX,
 * maxY). The constructor reads the style and drag attributes, loads the matching animation assets
 * and starts both layers looping. onMeasure caches the size and bounds that onTouchEvent uses to
 * clamp each drag step. The registered ViewCallback is told when a gesture starts, where the view
 * lands after each accepted move, and when the gesture ends.
 */
package com.syraro.android.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.syraro.android.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class DragLottieAnimationView extends FrameLayout {
    /**
     * onStart fires on each ACTION_DOWN, onDrag after each move that relocates the view, and
     * onRelease on ACTION_UP or ACTION_CANCEL, but only while dragging is enabled.
     */
    public interface ViewCallback {
        void onStart();

        void onDrag(float x, float y);

        void onRelease();
    }

    /**
     * All four values stay zero until the first measure pass; maxX and maxY are the right and
     * bottom limits in pixels.
     */
    private int width, height, maxX, maxY;
    /**
     * Set once a move beyond 3 px has relocated the view in the current gesture, and cleared again
     * on the next ACTION_DOWN.
     */
    private boolean moved = false;
    /**
     * Touch-down point in view coordinates; because the view follows the finger, each move's
     * offset from this point is added to the current left and top.
     */
    private float touchDownX, touchDownY;
    private ViewCallback listener;
    boolean dragEnabled;
    private LottieAnimationView blinkView, stillView;

    public DragLottieAnimationView(Context context) {
        this(context, null);
    }

    public boolean isMoved() {
        return moved;
    }

    /**
     * Places the top-left corner at the coordinates truncated to int and keeps the measured size,
     * with no clamping; onDrag is reported only when no drag has moved the view since the last
     * down, and a listener must be set for that call.
     */
    public void moveTo(float x, float y) {
        int dx = (int) x, dy = (int) y;
        layout(dx, dy, dx + width, dy + height);
        if (!moved) {
            listener.onDrag(x, y);
        }
    }

    /**
     * Only visibility changes; both layers keep playing, and INVISIBLE keeps the hidden layer's
     * layout space.
     */
    public void showBlink() {
        stillView.setVisibility(View.INVISIBLE);
        blinkView.setVisibility(View.VISIBLE);
    }

    public void showStill() {
        stillView.setVisibility(View.VISIBLE);
        blinkView.setVisibility(View.INVISIBLE);
    }

    public LottieAnimationView getStill() {
        return stillView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached so that layout() calls in moveTo and onTouchEvent can keep the measured size.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Right and bottom bounds the view may be dragged within
        maxX = AutoSizeUtils.mm2px(getContext(), 247);
        maxY = AutoSizeUtils.mm2px(getContext(), 344);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves ACTION_DOWN unconsumed, so no later events of that gesture reach
        // this view and no callback fires.
        if (!dragEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchDownX = event.getX();
                touchDownY = event.getY();
                if (listener != null)
                    listener.onStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (10,10) and a move reported at (25,12) give dx 15 and dy 2;
                // since 15 > 3, the view shifts 15 px right and 2 px down.
                float dx = event.getX() - touchDownX;
                float dy = event.getY() - touchDownY;
                // Movement of 3 px or less on both axes is ignored and leaves moved as it was.
                if (Math.abs(dx) > 3 || Math.abs(dy) > 3) {
                    int newLeft = (int) (getLeft() + dx);
                    int newRight = newLeft + width;
                    int newTop = (int) (getTop() + dy);
                    int newBottom = newTop + height;
                    // Left and top clamps are checked first; example: width 100, maxX 500, left
                    // 390, dx 20 gives newRight 510, clamped to 500 with newLeft 400.
                    if (newLeft < 0) {
                        newLeft = 0;
                        newRight = newLeft + width;
                    } else if (newRight > maxX) {
                        newRight = maxX;
                        newLeft = newRight - width;
                    }
                    if (newTop < 0) {
                        newTop = 0;
                        newBottom = newTop + height;
                    } else if (newBottom > maxY) {
                        newBottom = maxY;
                        newTop = newBottom - height;
                    }
                    // The position is applied through layout() alone, and the layout params are
                    // left unchanged.
                    layout(newLeft, newTop, newRight, newBottom);
                    if (listener != null)
                        listener.onDrag(getX(), getY());
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null)
                    listener.onRelease();
                break;
        }
        // Every event is consumed while dragging is enabled, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    public void setDrag(boolean drag) {
        dragEnabled = drag;
    }

    public void setListener(ViewCallback callback) {
        listener = callback;
    }

    /**
     * Below 0.5 the value maps to 0.1 + 1.1 × progress, so 0 gives 0.1 and 0.4 gives 0.54; from
     * 0.5 up it passes through unchanged, and the result is capped at 1.0.
     */
    public void setMinProgress(float progress) {
        float r = progress < 0.5 ? 0.1f + progress * 1.1f : progress;
        if (r > 1.0) {
            r = 1.0f;
        }
        stillView.setProgress(r);
    }

    /**
     * Only the blink layer's speed changes.
     */
    public void setSpeed(float speed) {
        blinkView.setSpeed(speed);
    }

    public DragLottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DragLottieAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // When nothing supplies the attributes, the defaults read below apply: style 0 and
        // dragging off.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DragLottieAnimationView, defStyleAttr, defStyleRes);
        // Only styles 0, 1 and 2 choose animation files; any other value leaves both layers
        // without an animation.
        int style = typedArray.getInt(R.styleable.DragLottieAnimationView_dlav_style, 0);
        dragEnabled = typedArray.getBoolean(R.styleable.DragLottieAnimationView_dlav_drag, false);
        // Both values have been copied out, so the TypedArray can be recycled here.
        typedArray.recycle();
        blinkView = new LottieAnimationView(context);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blinkView.setLayoutParams(layoutParams);
        blinkView.setImageAssetsFolder("anims/minder/images");
        if (style == 0) {
            blinkView.setAnimation("anims/minder/blue_heart_blink_lottie.json");
        } else if (style == 1) {
            blinkView.setAnimation("anims/minder/red_heart_blink_lottie.json");
        } else if (style == 2) {
            blinkView.setAnimation("anims/minder/logo_blink_lottie.json");
        }
        // Loops forever and starts immediately, even while it is hidden.
        blinkView.setRepeatCount(ValueAnimator.INFINITE);
        blinkView.playAnimation();
        // Added before the still layer, so it is drawn beneath it.
        addView(blinkView);
        stillView = new LottieAnimationView(context);
        stillView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stillView.setImageAssetsFolder("anims/minder/images");
        if (style == 0) {
            stillView.setAnimation("anims/minder/blue_heart_still_lottie.json");
        } else if (style == 1) {
            stillView.setAnimation("anims/minder/red_heart_still_lottie.json");
        } else if (style == 2) {
            stillView.setAnimation("anims/minder/logo_still_lottie.json");
        }
        stillView.setRepeatCount(ValueAnimator.INFINITE);
        stillView.playAnimation();
        addView(stillView);
        showStill();
    }
}
