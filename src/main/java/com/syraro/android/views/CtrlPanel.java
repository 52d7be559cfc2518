/*
 * A touch-control view that turns one-finger gestures into callbacks and draws a fading trail
 * under the finger. onTouchEvent records the down position and classifies the drag direction on
 * each move. It maps vertical drags to a 0–100 progress sent through CtrlListener.onProgress, and
 * on release reports horizontal swipes longer than thresholdX as left() or right(). Each move
 * point is appended to trail, and onDraw renders it as tapered, increasingly opaque curve segments
 * while trail.state is 0. While locked, gestures only report lock() on release. A separate
 * touchPoints queue is kept by startTrail, moveTrail, endTrail and two self-posting runnables, and
 * buildCurve turns that queue into a closed outline.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.log.util.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;

public class CtrlPanel extends View {

    private Shader gradientShader ;
    /**
     * Holds the points that drawTrail renders, in raw MotionEvent view coordinates; drawTrail
     * trims the oldest one per frame once the list reaches maxPoints.
     */
    public class TrailData {
        // 路径
        private ArrayList<PointF> points = new ArrayList<>();
        // 状态 -1:结束  0:开始
        private int state = -1;
    }

    /**
     * downX/downY are the ACTION_DOWN position; deltaX and deltaY are the displacement from it
     * divided by thresholdY, so both are in progress units.
     */
    float downX, downY, moveX, moveY,deltaX,deltaY;

    /**
     * 0 until the first move classifies it, then 1 up, 2 down, 3 left, 4 right (screen y grows
     * downward).
     */
    int direction;//滑动方向
    double angle=0;
    private TrailData trail = new TrailData();
    float thresholdX = 200;//X轴移动阈值
    /**
     * The initial 10 is replaced in the constructor by a value derived from the screen height.
     */
    float thresholdY = 10;//Y轴移动阈值

    /**
     * Caps trail.points in drawTrail and touchPoints (at maxPoints - 1) in addTouchPoint, and
     * scales the trail's stroke width.
     */
    private int maxPoints = 20;
    private Paint trailPaint;
    private Paint anotherPaint;
    private Paint redPaint;
    /**
     * Doubled in initPaints on screens wider than 1080 px; buildCurve grows its offset radius by
     * this amount per point.
     */
    private float strokeWidth = 4;
    private float trailOffset = 158.f;
    /**
     * Fed by startTrail and moveTrail in coordinates shifted by visibleRect, shortened by
     * drainRunnable and read by buildCurve.
     */
    private Deque<PointF> touchPoints = new ArrayDeque<>(maxPoints);

    // 曲线点集合，用于保持触摸点的顺序
    private Deque<PointF> curvePoints = new ArrayDeque<>(maxPoints);

    public CtrlPanel(@NonNull Context context) {
        this(context, null);
    }

    public CtrlPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtrlPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CtrlPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // One progress unit is 1/250 of the screen height, e.g. a 2400 px tall screen gives 9.6 px
        // per unit.
        thresholdY = getResources().getDisplayMetrics().heightPixels * 1.0f / 2.5f / 100f;
        Logger.printTag("Touch","thresholdY： "+thresholdY);
        setClickable(true);
        initPaints();
    }
    /**
     * Keeps drainRunnable rescheduling itself while touchPoints is empty; set by startTrail and
     * cleared by endTrail.
     */
    private boolean running = false;
    int progress =0;
    /**
     * Progress at the last release, so the next vertical drag continues from it instead of from 0.
     */
    float lastProgress = 0;
    /**
     * progress clamped to [0, 100]; only this value reaches the listener and lastProgress.
     */
    int clampedProgress = 0;
    /**
     * Set true once a move's vertical displacement dominates and stays true until the next
     * ACTION_DOWN, since later horizontal moves never reset it.
     */
    boolean vertical = false;
    boolean locked = false;

    /**
     * Drops one point from the head of touchPoints every 50 ms and invalidates, so the queued tail
     * shortens over time; once empty it keeps polling only while running.
     */
    Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            PointF first = touchPoints.pollFirst();
            if (first != null) {
                postInvalidate();
                postDelayed(drainRunnable, 50);
            } else {
                if (running) {
                    postDelayed(drainRunnable, 50);
                }
            }
        }
    };
    /**
     * Posted by endTrail 6400 ms after release; empties the whole queue at once.
     */
    Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            touchPoints.clear();
            postInvalidate();
        }
    };

    /**
     * Each consecutive pair of points becomes its own quadratic from the previous midpoint, using
     * the current point as control, to the midpoint with the next point. Because size > 1 here,
     * size / 2 is at least 1 and the width division never divides by zero.
     */
    private void drawTrail(Canvas canvas) {
        if (trail.state == -1) return;//非绘制状态

        synchronized (trail.points) {

            Path path = new Path();
            if (trail.points.size() > 1) {
                float pre_x = trail.points.get(0).x;
                float pre_y = trail.points.get(0).y;


                for (int i = 0; i < trail.points.size() - 1; i++) {

                    float cur_x = trail.points.get(i).x;
                    float cur_y = trail.points.get(i).y;
                    float nextx = trail.points.get(i + 1).x;
                    float nexty = trail.points.get(i + 1).y;


                    float centerx = (cur_x + nextx) / 2 ;
                    float centery = (cur_y + nexty) / 2 ;

                    // The path is drawn and reset per segment so each segment can carry its own
                    // cap, width and alpha.
                    path.moveTo(pre_x, pre_y);
                    path.quadTo(cur_x, cur_y, centerx, centery);

                    // Only the newest segment gets a round cap, rounding the head of the trail
                    // while inner joins stay square.
                    if (i == trail.points.size() - 2) {
                        trailPaint.setStrokeCap(Paint.Cap.ROUND);
                    }else
                    {
                        trailPaint.setStrokeCap(Paint.Cap.BUTT);
                    }

                    // 设定绘制模式,空心
                    trailPaint.setStyle(Paint.Style.STROKE);

                    // 设置笔触
                    if (trail.points.size() > 0) {
                        // Width and alpha grow toward the newest point: with 20 points, segment i
                        // is 20 * 1.9 / 10 * (i + 1) = 3.8 * (i + 1) wide and has alpha (255 / 20)
                        // * (i + 1) = 12 * (i + 1) after integer division.
                        trailPaint.setStrokeWidth(maxPoints * 1.90f / (trail.points.size() / 2) * (i + 1));
                        // 设置透明度
                        int alpha = 255 / trail.points.size() * (i + 1);
                        trailPaint.setAlpha(alpha);
                    }

                    canvas.drawPath(path, trailPaint);

                    // 重置路径
                    path.reset();
                    // 更新点
                    pre_x = centerx;
                    pre_y = centery;
                }

                // Only one point is removed per draw, so if moves arrive faster than frames the
                // list can stay above maxPoints for several frames.
                if (trail.points.size() >= maxPoints) {
                    trail.points.remove(0);
                }
            } else if (trail.points.size() == 1) {
                //如果只有一个点，就画个点
                trailPaint.setStyle(Paint.Style.FILL);
                // A lone point, as right after ACTION_DOWN, is drawn as a filled circle of radius
                // 10.
                canvas.drawCircle(trail.points.get(0).x, trail.points.get(0).y, 10, trailPaint);
            }
        }
    }
    private void initPaints() {
        setWillNotDraw(false);

        trailPaint = new Paint();
        trailPaint.setAntiAlias (true);

        trailPaint.setPathEffect(new CornerPathEffect(10));
        // The SOLID blur keeps the stroke opaque and adds a 50 px glow around it.
        trailPaint.setMaskFilter(new BlurMaskFilter (50, BlurMaskFilter.Blur.SOLID));
        //渲染方式
        trailPaint.setColor(Color.RED);
        trailPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int[] rainbow_color = new int[3];
        rainbow_color[0] = Color.parseColor("#f48fb1");
        rainbow_color[1] = Color.parseColor("#ffd85f");
        rainbow_color[2] = Color.parseColor("#ff668d");
        float[] rainbow_position = new float[3];
        rainbow_position[0] = 0f;
        rainbow_position[1] = 0.6f;
        rainbow_position[2] = 1.0f;

        // The gradient runs from (0,0) to (100,600) in view coordinates and repeats, so a
        // segment's colour depends on where it lies on screen, not on its order in the trail.
        gradientShader = new LinearGradient(0, 0,100,600,rainbow_color,rainbow_position, Shader.TileMode.REPEAT);

        trailPaint.setShader(gradientShader);
//渐变


        DisplayMetrics dm= getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        if(screenWidth>1080){
            strokeWidth *= 2;
        }


        anotherPaint = new Paint();
        anotherPaint.setAntiAlias (true);
        anotherPaint.setColor(Color.GREEN);
        anotherPaint.setStyle(Paint.Style.STROKE);

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
    }
    /**
     * Outlines touchPoints as a closed band: it walks forward along one side offset by radius / 2,
     * pushes the mirrored points onto the front of curvePoints (reversing them), caps the far end
     * with a quadratic and walks back through curvePoints. touchPoints must not be empty, since
     * firstP is dereferenced.
     */
    private Path buildCurve(Canvas canvas)
    {
        PointF firstP = touchPoints.peek();
        Path path = new Path();


        path.moveTo(firstP.x, firstP.y);

        PointF preP = null;
        Pair<PointF, PointF> shiftPair = null;
        float curSlope = 0;
        float radius = 1.f;
        // The offset grows along the queue: with strokeWidth 4, radius is 1, 5, 9, giving
        // half-offsets 0.5, 2.5, 4.5.
        for (Iterator<PointF> iterator = touchPoints.iterator(); iterator.hasNext(); radius += strokeWidth) {
            PointF p = iterator.next();
            if (iterator.hasNext()) {
                // 控制点默认是在x轴或y轴正向偏移
                float shiftX = radius / 2.f;
                float shiftY = radius / 2.f;


                if (preP != null) {
                    // Float division, so equal x values give Infinity or NaN instead of an
                    // exception, and both fail the test below; the first point keeps slope 0.
                    curSlope = (p.y - preP.y) / (p.x - preP.x);
                }

                // Slopes strictly between 0.1 and 1.9 shift only vertically; others, including 0,
                // shift diagonally by the same half-radius on both axes.
                if(Math.abs(1-(curSlope))<0.9){

                    path.lineTo(p.x, p.y - shiftY);
                    curvePoints.addFirst(new PointF(p.x, p.y + shiftY));
                    shiftPair = Pair.create(
                            new PointF(p.x, p.y - shiftY),
                            new PointF(p.x, p.y + shiftY));
                }
                else
                {
                    //正常处理
                    path.lineTo(p.x - shiftX, p.y - shiftY);

                    curvePoints.addFirst(new PointF(p.x + shiftX, p.y + shiftY));
                    shiftPair = Pair.create(
                            new PointF(p.x - shiftX, p.y - shiftY),
                            new PointF(p.x + shiftX, p.y + shiftY));
                }
                preP = p;
            } else {
                // At the last point, a quadratic joins the last upper offset to its lower twin,
                // with the control point 30 px below p.y at the pair's mid x (both branches pick
                // the same value).
                if (shiftPair != null) {

                    float control0y = 0;
                    if (shiftPair.first.y < p.y) {
                        //方向向下
                        control0y = p.y+30;
                        Logger.log(p.y+"向上" +control0y);
                    }
                    else
                    {
                        //方向向上
                        control0y = p.y+30;
                        Logger.log(p.y+"向下"+control0y);
                    }
                    float control0x = (shiftPair.first.x + shiftPair.second.x) / 2;

                    path.quadTo(control0x, control0y, shiftPair.second.x, shiftPair.second.y);
                }
            }
        }
        // Popping from the front replays the lower-side points newest first, leading back toward
        // the start and leaving curvePoints empty for the next call.
        for (PointF curveP=null; curvePoints.peekFirst()!=null;)
        {
            curveP = curvePoints.pollFirst();
            path.lineTo(curveP.x, curveP.y);
        }
        path.moveTo(firstP.x, firstP.y);
        path.close();

        return path;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Redraws are triggered by postInvalidate from onTouchEvent and the trail helpers, not by
        // a running animation.
        drawTrail(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, drainRunnable could keep reposting itself after detach while running is
        // true.
        removeCallbacks(drainRunnable);
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }



    /**
     * Drops the oldest entry first, so the queue holds at most maxPoints - 1 points (19 by
     * default).
     */
    private void addTouchPoint(float x, float y) {
        // 只维护limit - 1个点
        if (touchPoints.size() >= maxPoints - 1) {
            touchPoints.pollFirst();
        }
        touchPoints.addLast(new PointF(x, y));
    }

    /**
     * Cancels pending drain and clear tasks so an earlier gesture's delayed clear cannot wipe the
     * new one, then starts draining after 80 ms. visibleRect must already have been filled by
     * onLayout for the offset to be correct.
     */
    private void startTrail(MotionEvent e) {
        running = true;
        removeCallbacks(drainRunnable);
        removeCallbacks(clearRunnable);
        postDelayed(drainRunnable, 80);
        touchPoints.clear();
        touchPoints.addLast(new PointF(e.getX() - visibleRect.left, e.getY() - visibleRect.top));
        postInvalidate();
    }

    private void moveTrail(MotionEvent e) {
        addTouchPoint(e.getX() - visibleRect.left, e.getY() - visibleRect.top);
        postInvalidate();
    }

    // 滑动结束，清除所有.
    private void endTrail() {
        // The drain stops rescheduling once the queue empties; the delayed clear empties it anyway
        // after 6400 ms.
        running = false;
        postDelayed(clearRunnable, 6400);
    }
    /*
     * 触屏监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While locked, every event is consumed, no trail or progress is produced, and only
        // release or cancel reports lock().
        if (locked) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (ctrlListener != null) ctrlListener.lock();
            }
            return true;
        }



        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                direction = 0;
                Logger.log("OnTouchListener Down");
                // A new gesture restarts the trail with the down point, making drawTrail active
                // again.
                trail.state = 0;
                trail.points.clear();
                trail.points.add(new PointF(event.getX(), event.getY()));
                 vertical = false;//主方向
                break;
            case MotionEvent.ACTION_MOVE:

                // Both axes are divided by thresholdY so they compare in the same units; with
                // thresholdY 9.6, a 96 px drag upward gives deltaY = -10.
                deltaY = (event.getY() - downY)/thresholdY;

                deltaX = (event.getX() - downX)/thresholdY;
                // The first move fixes the direction from the dominant axis; later moves can only
                // switch it to a vertical direction.
                if(direction==0){//未识别方向
                    if(Math.abs(deltaY)>Math.abs(deltaX)){
                       if(event.getY()>downY){
                           direction = 2;
                       }else{
                           direction = 1;
                       }
                        vertical = true;

                    }else{
                        if(event.getX()>downX){
                            direction = 4;
                        }else{
                            direction = 3;
                        }
                        vertical = false;

                    }
                }else{
                    if(Math.abs(deltaY)>Math.abs(deltaX)){
                        if(event.getY()>downY){
                            direction = 2;
                        }else{
                            direction = 1;
                        }
                        vertical = true;

                    }
                }

                if(vertical){//竖直滑动
                    // Upward drags raise progress: lastProgress 50 with deltaY -10 gives 60, while
                    // deltaY -70 gives 120, which is reported as 100.
                    progress = (int)(lastProgress-deltaY);
                    if(progress<0){
                        clampedProgress = 0;
                    }else if(progress>100){
                        clampedProgress = 100;
                    }else{
                        clampedProgress = progress;
                    }

                    if(ctrlListener!=null){
                        ctrlListener.onProgress(clampedProgress);
                    }
                }

                Logger.printTag("Touch", "OnTouchListener MOVE："+Math.abs(deltaY)+" 进度： "+clampedProgress+"角度 "+angle);

                trail.points.add(new PointF(event.getX(), event.getY()));

                postInvalidate();

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Runs for every release, so a horizontal gesture still carries the last clamped
                // value into the next drag.
                lastProgress = clampedProgress;
                if(!vertical)
                {
                    moveX = event.getX();
                    moveY = event.getY();
                    // Swipes are judged on raw pixels against thresholdX, e.g. 250 px to the right
                    // calls right(); vertical gestures never reach here.
                    if (moveX - downX > thresholdX) {
                        Logger.printTag("Touch", "OnTouchListener 右滑");
                        if(ctrlListener!=null)
                            ctrlListener.right();

                    } else if (moveX - downX < -thresholdX) {
                        Logger.printTag("Touch", "OnTouchListener 左滑");
                        if(ctrlListener!=null)
                            ctrlListener.left();

                    } else if (0 == downX - moveX) {
                        if (downX < (getWidth() / 3)) {
                            //左边点击


                        } else if (downX > (getWidth() * 2 / 3)) {
                            //右边点击


                        } else {
                            //中间点击



                        }
                    }

                    if (moveY - downY > 20) {
                        Logger.printTag("Touch", "OnTouchListener 下滑");
                    } else if (moveY - downY < -20) {
                        Logger.printTag("Touch", "OnTouchListener 上滑");
                    }
                }



                Logger.printTag("Touch", "direction:-----------------------" + direction);
                postInvalidate();
                // postInvalidate only schedules a frame, so the next onDraw already sees -1 and
                // draws nothing, which erases the trail.
                trail.state = -1;
                break;
        }

        // Always consuming the event keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * onProgress carries 0–100 during vertical drags, lock() comes on release while locked or from
     * lockListener, and left()/right() come from horizontal swipes.
     */
    public interface CtrlListener {

        void onProgress(int progress);

        void lock();

        void left();

        void right();
    }
     private CtrlListener ctrlListener;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Caches the view's on-screen rectangle, whose left and top shift touch points before they
        // enter touchPoints.
        getGlobalVisibleRect(visibleRect);
        super.onLayout(changed, left, top, right, bottom);
    }
    private Rect visibleRect = new Rect();
    public void setCtrlListener(CtrlListener ctrlListener) {
        this.ctrlListener = ctrlListener;
    }

    public CtrlListener getCtrlListener() {
        return ctrlListener;
    }

    public void setLock(boolean lock) {
        locked = lock;
    }

    /**
     * Reports lock() on demand, independent of the locked flag.
     */
    public void lockListener() {
        if (ctrlListener != null) ctrlListener.lock();
    }
}
