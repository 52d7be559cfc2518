/*
 * Shows a floating button in its own window through WindowManager; the user can drag it anywhere,
 * and on release it animates to the nearest screen edge. The position lives in layoutParams.x and
 * y. updateWindowPosition pushes that position to the window and copies it into the static savedX
 * and savedY, so the spot carries over to later show calls and other instances. The order is:
 * construct, then show (adds the window, measures and snaps), then touches, then hide (removes the
 * window). hide and position updates need the view to be in the window.
 */
package com.syraro.android.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewConfigurationCompat;

import com.syraro.android.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class FloatingView extends RelativeLayout {
    private static final String TAG = "FloatingView";
    private WindowManager windowManager;
    // 记录按下及移动时的位置的变量
    private int downRawX = 0, downRawY = 0, startX = 0, startY = 0, rawX = 0, rawY = 0;
    private WindowManager.LayoutParams layoutParams;
    /**
     * touchSlop is the scaled paging slop in pixels; it serves both as the drag threshold and as
     * the distance from the side edges that allows top or bottom snapping.
     */
    private int screenWidth, screenHeight, bottomMargin, sideMargin, touchSlop;
    private ValueAnimator animator;
    /**
     * snapHorizontal is chosen in snapToEdge and read by its animator's update listener; dragging
     * is reset on each ACTION_DOWN.
     */
    private boolean docked, dragging, snapHorizontal, showing;
    /**
     * Static, so one position is shared by every instance for the life of the process; -1 means
     * none has been saved yet.
     */
    private static int savedX = -1, savedY = -1;
    private Context context;
    private ImageView coverView;

    private void initLayoutParams(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        // Not focusable, so key focus stays with the window beneath; not touch-modal, so touches
        // outside the button pass to windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.dimAmount = 0.2f;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, the same frame
        // that the snapping math uses.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 1.0F;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private boolean isAtLeftEdge() {
        return getX() == 0;
    }

    private boolean isAtRightEdge() {
        return getX() == (screenWidth - getWidth());
    }

    private void dock() {
        if (docked) {
            return;
        }
        docked = true;
    }

    /**
     * Snaps to the top when y is under one view height, or to the bottom when y is beyond
     * screenHeight minus two heights, but only if x is at least touchSlop from both sides;
     * otherwise it snaps to the side nearer the view's centre. Example: screen 1080×2000, view
     * 120×120, touchSlop 24, position (500,1800): 1800 > 1760 and 24 ≤ 500 ≤ 936, so y animates to
     * 1880.
     */
    private void snapToEdge() {
        int newX = layoutParams.x, newY = layoutParams.y;
        snapHorizontal = false;
        if (layoutParams.y < getMeasuredHeight() && layoutParams.x >= touchSlop && layoutParams.x <= screenWidth - getMeasuredWidth() - touchSlop) {
            newY = 0;
        } else if (layoutParams.y > screenHeight - getMeasuredHeight() * 2
                && layoutParams.x >= touchSlop && layoutParams.x <= screenWidth - getMeasuredWidth() - touchSlop) {
            newY = screenHeight - getMeasuredHeight();
        } else {
            snapHorizontal = true;
            if (layoutParams.x < (screenWidth / 2 - getMeasuredWidth() / 2)) {
                newX = 0;
            } else {
                newX = screenWidth - getMeasuredWidth();
            }
        }
        if (snapHorizontal) {
            animator = ValueAnimator.ofInt(layoutParams.x, newX);
        } else {
            animator = ValueAnimator.ofInt(layoutParams.y, newY);
        }
        int distance = snapHorizontal ? newX - layoutParams.x : newY - layoutParams.y;
        // The duration equals the pixel distance in milliseconds, so an 80 px slide takes 80 ms
        // and a zero distance ends at once.
        animator.setDuration(Math.abs(distance));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes one coordinate and pushes it to the window, which also saves
                // it.
                Integer result = (Integer) animation.getAnimatedValue();
                if (snapHorizontal) {
                    layoutParams.x = result;
                } else {
                    layoutParams.y = result;
                }
                updateWindowPosition();
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void hide() {
        showing = false;
        // The saved position stays in savedX and savedY for the next show; a running snap is
        // cancelled in onDetachedFromWindow.
        windowManager.removeViewImmediate(this);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status bar dimension by name and returns 0 if it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        // On the first show in the process, the start point is sideMargin left of the right edge
        // and bottomMargin plus sideMargin above the bottom, and snapToEdge then moves the button
        // from there.
        if (savedX != -1 && savedY != -1) {
            layoutParams.x = savedX;
            layoutParams.y = savedY;
        } else {
            layoutParams.x = screenWidth - sideMargin;
            layoutParams.y = screenHeight - bottomMargin - sideMargin;
            savedX = layoutParams.x;
            savedY = layoutParams.y;
        }
        windowManager.addView(this, layoutParams);
        // The window lays the view out later, so it is measured here for snapToEdge to use its size.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        snapToEdge();
    }


    /**
     * 更新浮动图标的位置
     */
    public void updateWindowPosition() {
        windowManager.updateViewLayout(this, layoutParams);
        savedX = layoutParams.x;
        savedY = layoutParams.y;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it makes no further updateWindowPosition calls once the view has
        // left the window.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A running snap is cancelled so the finger takes over from the button's current
                // position.
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                setPressed(true);
                dragging = false;
                // Raw screen coordinates are used because the window itself moves, and
                // view-relative coordinates would shift with it.
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                this.startX = layoutParams.x;
                this.startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                // Example: start (100,300), down at raw (150,400) and a move to (190,420) give
                // (140,320), which is applied once 40 exceeds touchSlop.
                int newX = startX + rawX - downRawX;
                int newY = startY + rawY - downRawY;
                if (screenHeight > 0 && screenWidth > 0) {
                    // Coming back within touchSlop of the down point on both axes clears dragging
                    // again, and the window stays where it is.
                    if (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop) {
                        dragging = true;
                        layoutParams.x = newX;
                        layoutParams.y = newY;
                        updateWindowPosition();
                    } else {
                        dragging = false;
                    }
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                }
                // Snapping runs on every release, including taps.
                snapToEdge();
                break;
        }
        // After a drag the event is consumed here, so the default handling never sees the release;
        // a tap falls through to RelativeLayout, where a click would fire if a click listener is
        // set.
        return dragging || super.onTouchEvent(event);
    }

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.floating_view, this);
        coverView = findViewById(R.id.sdv_cover);
        initLayoutParams(context);
        // The screen size is read once, in pixels, at construction.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Margins of 167 dp and 48 dp are converted to pixels with AutoSizeUtils.
        bottomMargin = AutoSizeUtils.dp2px(context, 160 + 7);
        sideMargin = AutoSizeUtils.dp2px(context, 48);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }
}
