/*
 * A vertical picker that draws its strings centred in the view, with the selected one in the
 * middle, each scaled and faded by its distance from the centre. Dragging moves scrollOffset. Past
 * half an item spacing, loop mode rotates the list while non-loop mode moves selectedIndex, and
 * the offset is pulled back by one spacing. On release a ScrollTask posts to scrollHandler every
 * 10 ms, which steps the offset back to 0 on the handler's thread and then notifies the
 * OnSelectListener.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syraro.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WheelView extends View {

    public interface OnSelectListener {

        void onItemSelected(String item);
    }

    public static final float ITEM_SPACING_FACTOR = 2.8F;
    public static final float FLING_STEP = 10;

    private Context context;
    /**
     * setData stores the caller's list itself, and in loop mode scrolling and setSelected rotate
     * it in place.
     */
    private List<String> items;
    /**
     * In loop mode this stays fixed while a drag rotates the list under it; otherwise the drag
     * moves it over a fixed list.
     */
    private int selectedIndex;
    private Paint dimPaint;
    private Paint selectedPaint;
    private int viewWidth, viewHeight;
    private float lastTouchY;
    /**
     * Pixels the whole column is drawn below its rest position; negative means above.
     */
    private float scrollOffset;
    private float maxTextSize, minTextSize, maxAlpha, minAlpha;
    private boolean isLoop;
    private Timer timer;
    private ScrollTask scrollTask;
    private OnSelectListener selectListener;
    private boolean measured, canScroll;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isLoop = true;
        this.maxTextSize = 80f;
        this.minTextSize = 40f;
        this.maxAlpha = 255f;
        this.minAlpha = 120f;
        this.scrollOffset = 0f;
        this.measured = false;
        this.canScroll = true;
        this.context = context;

        initPaints();
    }

    private void onTouchDown(MotionEvent event) {

        if (scrollTask != null) { // 如果手指按下时，scrollTask还未执行完，立即cancel
            scrollTask.cancel();
            scrollTask = null;
        }

        lastTouchY = event.getY();
    }

    private void startFling() {
        // Released exactly on an item: no fling runs and the listener is not called.
        if (Math.abs(scrollOffset) < 1e-4) {
            scrollOffset = 0f;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        scrollTask = new ScrollTask(scrollHandler);
        timer.schedule(scrollTask, 0, 10);
    }

    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (Math.abs(scrollOffset) < FLING_STEP) { // scrollOffset太小，移动效果不明显，直接移到当前item
                scrollOffset = 0f;

                // Only the message that still finds the task set cancels it and notifies, so any
                // messages already queued behind it only redraw.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }

            } else {
                // For example, an offset of 35 becomes 25, 15 and then 5, which the next message
                // snaps to 0.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * FLING_STEP; // 容易理解的逻辑是：scrollOffset -= FLING_STEP，这里减少代码分支
            }

            invalidate();
        }
    };

    private void drawCenterItem(Canvas canvas) {

        // 是否在中间（离中线的距离）
        float temp = computeScale(viewHeight / 4f, scrollOffset);

        // 缩放效果
        selectedPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * temp);

        // 透明度
        selectedPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * temp));

        // 移动效果
        float x = (float) (viewWidth / 2.0);
        // The selected text follows the finger exactly; with height 700, an offset of 87.5 gives a
        // scale of 0.75 and a text size of about 86.4, against the maximum of 100.
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
        // Shifting y by the midpoint of the font's top and bottom centres the glyphs on y rather
        // than sitting them on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);

        // 绘制上方data
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        // 绘制下方data
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    // dataIndex为距离中间值对应的index
    // positionIndex为-1或1，-1代表data在中间位置的上方，1代表data在中间位置的下方
    private void drawItem(Canvas canvas, int dataIndex, int positionIndex) {

        // 公差为2.8*minTextSize的等差数列
        float itemHeight = ITEM_SPACING_FACTOR * minTextSize;
        // The item's distance from the centre line is one spacing per step, minus the offset for
        // items above and plus it for items below, so the column moves with the finger. For
        // example, a spacing of about 127.3 and an offset of 20 put the item just above 107.3 px
        // above the centre.
        float d = itemHeight * dataIndex + positionIndex * scrollOffset;

        // 距离中间值距离越远，则越接近0
        float temp = computeScale(viewHeight / 4f, d);

        // 缩放
        dimPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * temp);

        // 透明度
        dimPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * temp));

        // 水平方向为居中，垂直方向有偏移
        float y = (float) (viewHeight / 2.0 + positionIndex * d);
        Paint.FontMetricsInt fmi = dimPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        // positionIndex * dataIndex maps back to the list index, e.g. -1 and 2 give selectedIndex
        // - 2.
        canvas.drawText(items.get(selectedIndex + positionIndex * dataIndex), (float) (viewWidth / 2.0), baseline, dimPaint);
    }

    private void initPaints() {
        timer = new Timer();
        items = new ArrayList<String>();

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(getResources().getColor(R.color.color_app_pink));

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setTextAlign(Paint.Align.CENTER);
        dimPaint.setColor(getResources().getColor(R.color.color_app_pink));
    }

    private void shiftItemsUp() {
        if (isLoop) {
            // Moving the first string to the end brings the next string under the centre while
            // selectedIndex stays; outside loop mode nothing changes.
            String first = items.get(0);
            items.remove(0);
            items.add(first);
        }
    }

    private void shiftItemsDown() {
        if (isLoop) {
            String last = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, last);
        }
    }

    private float computeScale(float x, float y) {
        // 使用圆弧计算公式:
        // y=0时结果为1，|y|>=x时结果为0

        float scale = (float) (1.0 - Math.pow((y / x), 2.0));

        return scale < 0 ? 0f : scale;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When canScroll is false nothing is dispatched and false is returned, so the view ignores
        // touches.
        return canScroll && super.dispatchTouchEvent(event);
    }

    public void notifySelected() {
        if (selectListener != null) {
            selectListener.onItemSelected(items.get(selectedIndex));
        }
    }

    /**
     * setter
     **/

    public void setData(List<String> datas) {
        items = datas;
        // Starts a quarter of the way in, e.g. index 5 for 20 items; an empty list gives 0, and
        // onDraw draws nothing.
        selectedIndex = datas.size() / 4;
        invalidate();
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelected(int selected) {
        selectedIndex = selected;
        if (isLoop) {
            // Rotates the list until the chosen string sits at index size / 2. For example, with
            // 10 items and selected 8 the distance is -3, so three shiftItemsUp calls move it to
            // index 5.
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    shiftItemsUp();
                    selectedIndex--;
                }

            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    shiftItemsDown();
                    selectedIndex++;
                }
            }
        }

        invalidate();
    }

    public void setSelected(String mSelectItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * setter end
     **/

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes depend on the measured height, so nothing is drawn before measuring or without items.
        if (measured && !items.isEmpty()) {
            drawCenterItem(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // For example, height 700 gives text sizes of 100 and about 45.45, and so an item spacing
        // of about 127.3 px.
        maxTextSize = viewHeight / 7f;
        minTextSize = maxTextSize / 2.2f;

        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastTouchY;

                if (scrollOffset > minTextSize * ITEM_SPACING_FACTOR / 2) { // 往下滑超过离开距离（离开距离可看minTextSize的变化图），将数据下移，即数据索引上移

                    // 如果不是循环模式：向下超出范围，直接返回
                    if (!isLoop && selectedIndex == 0) {
                        // At the first item of a non-loop list the offset keeps growing without a
                        // shift, and the fling on release brings it back.
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }

                    // 如果不是循环模式，改变当前index
                    if (!isLoop) {
                        selectedIndex--;
                    }

                    shiftItemsDown();
                    // The new centre item was one spacing above, so subtracting one spacing keeps
                    // the column where it was drawn; e.g. 64 becomes about -63.3 with a spacing of
                    // 127.3.
                    scrollOffset -= minTextSize * ITEM_SPACING_FACTOR;

                } else if (scrollOffset < minTextSize * -ITEM_SPACING_FACTOR / 2) { // 往上滑超过离开距离，将数据上移，即数据索引下移

                    // 向上超出范围，直接返回
                    if (!isLoop && selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }

                    // 如果不是循环模式，改变当前index
                    if (!isLoop) {
                        selectedIndex++;
                    }

                    shiftItemsUp();
                    scrollOffset += minTextSize * ITEM_SPACING_FACTOR;
                }

                lastTouchY = event.getY();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                startFling();
                break;
        }

        return true;
    }

    // 循环滚动的工作由一个TimerTask完成，该TimerTask工作时，不断向Handler发送Message
    class ScrollTask extends TimerTask {

        /**
         * Built on the view's thread, so handleMessage runs there rather than on the timer thread.
         */
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

}
