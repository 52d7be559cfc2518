/*
 * Lets a floating panel be dragged vertically inside its parent and, on release, glide to the left
 * or right parent edge, while a quick tap still counts as a click. Attributes read at construction
 * switch dragging and edge snapping on or off. onMeasure caches the parent's size, and
 * onTouchEvent uses that cached size to clamp the drag and to choose the snap target. Interception
 * claims every touch inside the view's visible area, so this view handles the gesture instead of
 * its children. Values recorded on press are read on release to tell a click from a drag.
 */
package com.syraro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.log.util.Logger;

import com.syraro.android.R;

public class MoveFrameLayout extends FrameLayout {
    private boolean draggable;
    private boolean snapEdge;//是否自动贴边

    /**
     * Press point in the view's own coordinates, kept for the whole gesture so each move measures
     * the finger's drift from where it grabbed the view.
     */
    private float downX, downY;
    /**
     * Parent size from the last measure pass; both stay zero until the view has been measured with
     * a parent attached.
     */
    private int parentHeight = 0, parentWidth = 0;
    /**
     * Screen coordinates at press and release, compared on release to detect a tap.
     */
    private int downRawX, upRawX, downRawY, upRawY;
    private long upTime, downTime;
    /**
     * Value returned from onTouchEvent; it is false only after a release recognised as a click.
     */
    private boolean moving = false;


    public MoveFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public MoveFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 判断是否在此View上按下
     */
    private boolean isTouchInView(View v, MotionEvent ev) {
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return true;
        } else {
            return false;
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Both flags default to true when the layout does not set them.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MoveFrameLayout);
        // 默认贴边
        snapEdge = ta.getBoolean(R.styleable.MoveFrameLayout_mfl_snapEdge, true);
        // 默认拖动
        draggable = ta.getBoolean(R.styleable.MoveFrameLayout_mfl_draggable, true);
        ta.recycle();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for any touch inside the visible area routes the gesture to onTouchEvent,
        // so child views receive none of it.
        return isTouchInView(this, ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // The parent's measured size is read after this view measures itself, so it reflects
            // the parent's most recent measure result.
            parentHeight = parent.getMeasuredHeight();
            parentWidth = parent.getMeasuredWidth();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggable) {
            // Keeps ancestors such as scroll containers from taking over the gesture while it is
            // being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            // 手指坐标点
            float curX = event.getX();
            float curY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on press keeps the following move and up events coming to
                    // this view.
                    moving = true;
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    downTime = System.currentTimeMillis();

                    downX = curX;
                    downY = curY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moving = true;
                    // 移动的位移量
                    float deltaX = curX - downX, deltaY = curY - downY;

                    // x 和 y 是相对于父控件的坐标，这里计算移动位移后的坐标
                    float x = getX() + deltaX, y = getY() + deltaY;
                    // the right and bottom positions are the left and top positions
                    // plus the width and height of the main view
                    final float right = x + getWidth(), bottom = y + getHeight();
                    // the maximum right and bottom positions are the width and height of ViewGroup
                    final float maxRight = parentWidth, maxBottom = parentHeight;
                    // check the horizontal and vertical boundaries
                    float resultX = x, resultY = y;
                    // while the left and top positions < 0  the view can not move to the outside of the ViewGroup
                    if (x < 0) {
                        resultX = 0;
                    } else if (right > maxRight) {
                        // while the right and bottom positions > the maximum right and bottom positions the view can not move to the outside of the ViewGroup
                        resultX = maxRight - getWidth();
                    }

                    // For a parent 1000 high and a view 200 high, y = 900 gives bottom 1100, so
                    // resultY becomes 800 and the view stays fully inside.
                    if (y < 0) {
                        resultY = 0;
                    } else if (bottom > maxBottom) {
                        resultY = maxBottom - getHeight();
                    }
                    // 只在竖直方向跟随手指，水平方向由抬起时的贴边动画决定
                    setY(resultY);
                    break;
                case MotionEvent.ACTION_UP:
                    if (snapEdge) {
                        // The raw screen X is compared with half the parent width, so in a
                        // 1080-wide parent a release at screen x 300 snaps left.
                        final int middle = parentWidth / 2;
                        if (event.getRawX() <= middle) {
                            // 靠左吸附
                            animate()
                                    .setInterpolator(new OvershootInterpolator())
                                    .setDuration(400)
                                    .x(0)
                                    .start();
                        } else {
                            // 靠右吸附
                            animate()
                                    .setInterpolator(new OvershootInterpolator())
                                    .setDuration(400)
                                    .x(parentWidth - getWidth())
                                    .start();
                        }
                    }

                    upRawX = (int) event.getRawX();
                    upRawY = (int) event.getRawY();
                    upTime = System.currentTimeMillis();
                    // 短时间内且几乎没有移动时视为点击
                    if ((upTime - downTime) < 500) {
                        if (Math.abs(downRawX - upRawX) < 10 && Math.abs(downRawY - upRawY) < 10) {
                            callOnClick();
                            moving = false;
                        } else {
                            moving = true;
                        }
                    } else {
                        moving = true;
                    }
                    break;
            }
        }
        Logger.log("isMove=" + moving);
        // With dragging off, nothing is updated, and the value left by the last handled gesture is
        // returned.
        return moving;
    }
}
