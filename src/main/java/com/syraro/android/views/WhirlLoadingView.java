/*
 * Draws a loading spinner made of two concentric arcs, a 270-degree outer one and a 180-degree
 * inner one, that spin in opposite directions. Layout attributes give the colour, the loop
 * duration and one of nine interpolators. onSizeChanged builds both arc paths from the view size
 * and starts an endlessly repeating 0-to-1 animator, and onDraw turns its value into a rotation
 * each frame. pause, resume, restart and release let the owner control that animator, and
 * detaching from the window cancels it.
 */
package com.syraro.android.views;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.syraro.android.R;

public class WhirlLoadingView extends View {

    /**
     * Side length in pixels used for any dimension set to wrap_content.
     */
    private static final int DEFAULT_SIZE = 150;
    private static final int DEFAULT_DURATION = 1000;
    private static final int NO_COLOR = -1;

    private Paint paint;
    private Path circlePath;
    private PathMeasure circleMeasure;
    private Path arcPath;

    private Path innerCirclePath;
    private PathMeasure innerCircleMeasure;
    private Path innerArcPath;

    private Path renderPath;
    private Matrix matrix;

    private float centerX;
    private float centerY;

    private ValueAnimator animator;

    private float strokeWidth;
    /**
     * Latest animator value, nominally 0 to 1, though overshooting interpolators pass those
     * bounds; onDraw turns it into a full-turn rotation.
     */
    private float animatedValue;
    private int color = NO_COLOR;
    /**
     * Play time stored by pause so resume can continue from that point; restart clears it.
     */
    private long savedPlayTime;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long duration = DEFAULT_DURATION;

    public WhirlLoadingView(Context context) {
        this(context, null);
    }

    public WhirlLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhirlLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before the paint is built so that initObjects can apply the
        // configured colour.
        readAttributes(attrs);
        initObjects();
    }

    @TargetApi(21)
    public WhirlLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
        initObjects();
    }


    private void initObjects() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        circlePath = new Path();
        arcPath = new Path();
        circleMeasure = new PathMeasure();

        innerCirclePath = new Path();
        innerArcPath = new Path();
        innerCircleMeasure = new PathMeasure();

        renderPath = new Path();
        matrix = new Matrix();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(
                attrs, R.styleable.WhirlLoadingView);

        color = ta.getColor(R.styleable.WhirlLoadingView_wlv_color, NO_COLOR);
        // A negative duration from the layout is replaced by the default.
        duration = ta.getInteger(R.styleable.WhirlLoadingView_wlv_duration, DEFAULT_DURATION);
        if (duration < 0L) {
                duration = DEFAULT_DURATION;
        }
        // Values 0 to 8 select an interpolator; any other value keeps the accelerate-decelerate
        // default set on the field.
        switch (ta.getInt(R.styleable.WhirlLoadingView_wlv_interpolator, 0)) {
            case 0:
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            case 1:
                interpolator = new AccelerateInterpolator();
                break;
            case 2:
                interpolator = new DecelerateInterpolator();
                break;
            case 3:
                interpolator = new BounceInterpolator();
                break;
            case 4:
                // Half a cycle rises from 0 to 1 and back to 0 over one loop, so the spin goes
                // forward and then returns.
                interpolator = new CycleInterpolator(0.5f);
                break;
            case 5:
                interpolator = new LinearInterpolator();
                break;
            case 6:
                interpolator = new AnticipateOvershootInterpolator();
                break;
            case 7:
                interpolator = new AnticipateInterpolator();
                break;
            case 8:
                interpolator = new OvershootInterpolator();
                break;
        }

        // Recycling hands the TypedArray back to the framework once every value has been read.
        ta.recycle();
    }

    private void startAnimator() {
        // A new animator is made on each call, which is why onSizeChanged stops the old one first.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each update only stores the value and redraws; no path is rebuilt per frame.
                animatedValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        animator.setInterpolator(interpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    public void pause() {
        if (animator != null && animator.isRunning()) {
            // The reached play time is saved before cancelling so resume can seek back to it.
            savedPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
    }

    public void release() {
        // Once the listeners are removed, starting the animator again would no longer update
        // animatedValue or redraw.
        stopAnimator();
        if (animator != null) {
            animator.removeAllUpdateListeners();
        }
    }

    public void resume() {
        if (animator != null && !animator.isRunning()) {
            animator.setCurrentPlayTime(savedPlayTime);
            animator.start();
        }
    }

    public int getColor() {
        return color;
    }

    public void restart() {
        savedPlayTime = 0;
        // start on an existing animator plays it from its beginning; before the first size change
        // there is no animator, so nothing happens.
        if (animator != null) {
            animator.start();
        }
    }

    public void stopAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator would otherwise keep running, and holding this view, after it
        // leaves its window.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each arc is copied into renderPath through a rotation about the centre, so the arc paths
        // built in onSizeChanged stay unchanged between frames.
        matrix.reset();
        // The inner arc turns by value × 360 degrees, so at 0.25 it has made a quarter turn.
        matrix.setRotate(animatedValue * 360f, centerX, centerY);
        renderPath.rewind();
        innerArcPath.transform(matrix, renderPath);
        canvas.drawPath(renderPath, paint);

        matrix.reset();
        // The outer arc turns by the same amount in the opposite direction.
        matrix.setRotate(animatedValue * -360f, centerX, centerY);
        renderPath.rewind();
        arcPath.transform(matrix, renderPath);
        canvas.drawPath(renderPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only wrap_content sides are replaced; if neither side is wrap_content, the size measured
        // by the superclass stands.
        boolean wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;

        if (!wrapWidth && !wrapHeight) {
            // MATCH_PARENT & exact value
            return;
        }

        // A wrap_content side gets 150 px and the other keeps its spec size, so wrap width with an
        // exact 400 px height gives 150 × 400.
        int width = wrapWidth ? DEFAULT_SIZE : widthSize;
        int height = wrapHeight ? DEFAULT_SIZE : heightSize;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The running animator is stopped because a new one is started below with the new
        // geometry.
        stopAnimator();

        // Integer division truncates the centre: a width of 151 puts centerX at 75.
        centerX = w / 2;
        centerY = h / 2;

        int min = Math.min(w, h);
        // The stroke is a ninth of the shorter side, and the radius leaves a full stroke width of
        // room on each side: for 180 × 180 the stroke is 20, the outer radius 70 and the inner
        // radius 35.
        strokeWidth = min / 9.0f;
        float radius = (min - strokeWidth * 2) / 2.0f;

        // the 270 degree outer circle/arc
        circlePath.reset();
        arcPath.reset();
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        circleMeasure.setPath(circlePath, false);
        // The first three quarters of the circle's length become the visible outer arc, starting
        // where addCircle begins the circle.
        circleMeasure.getSegment(0, circleMeasure.getLength()*0.75f, arcPath, true);

        // the 180 degree inner circle/arc
        innerCirclePath.reset();
        innerArcPath.reset();
        innerCirclePath.addCircle(centerX, centerY, radius / 2.0f, Path.Direction.CW);
        innerCircleMeasure.setPath(innerCirclePath, false);
        // Half of the inner circle's length becomes the inner arc.
        innerCircleMeasure.getSegment(0, innerCircleMeasure.getLength()*0.5f, innerArcPath, true);

        paint.setStrokeWidth(strokeWidth);

        startAnimator();
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        // postInvalidate schedules a redraw from any thread, so the colour can be set off the UI
        // thread.
        postInvalidate();
    }
}
