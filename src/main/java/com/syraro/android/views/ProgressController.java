/*
 * Drives a thin progress indicator in one of two ways, chosen by the constructor. With a
 * ProgressBar, setProgress animates its progress value and fades it out at completion. With a
 * plain View and a screen width, enqueueProgress turns percentage targets into pixel widths, and a
 * Handler loop grows the view's width toward them one step per message. The two queue lists are
 * read in order by segmentIndex. The running flag keeps a second finish fade or a second Handler
 * loop from starting while one is active, and release stops the loop and drops the queues and
 * view.
 */
package com.syraro.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ProgressController {

    private static final int MESSAGE_STEP = 0x00012;
    private View view;
    /**
     * Width in pixels that the current segment runs to; once currentWidth reaches it, the handler
     * loads the next queued segment.
     */
    private int segmentTarget = 0;
    private int segmentSpeed = 0;
    private int currentWidth = 0;
    /**
     * Step counter that only grows; advanceWidth multiplies it by the segment speed, so the width
     * is counter times speed rather than a running sum.
     */
    private int widthStep = 0;
    private int targetWidth = 10;
    private int barHeight = 3;
    private Handler handler;
    private boolean running = false;
    private int screenWidth = 0;
    private int segmentIndex = 0;
    /**
     * Parallel queues: entry i of targetList is a target width in pixels and entry i of speedList
     * is its speed, and segmentIndex is the next entry to load.
     */
    private List<Integer> targetList = new ArrayList<>();
    private List<Integer> speedList = new ArrayList<>();
    private ProgressBar progressBar;

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressController(View view, int width) {
        initHandler();
        screenWidth = width;
        this.view = view;
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MESSAGE_STEP) {
                    // A segment is finished once the width reaches its target, and only then is
                    // the next queued pair loaded.
                    if (currentWidth >= segmentTarget) {
                        // With every queued segment used, the loop ends without re-posting, and
                        // enqueueProgress restarts it when new targets arrive.
                        if (targetList.size() == segmentIndex) {
                            // The view is hidden only if the last computed width is at least 100
                            // pixels.
                            if (currentWidth >= 100) {
                                view.setVisibility(View.INVISIBLE);
                            }

                            running = false;
                            return;
                        }

                        segmentTarget = targetList.get(segmentIndex);
                        segmentSpeed = speedList.get(segmentIndex);

                        segmentIndex++;
                    }

                    advanceWidth(segmentSpeed, view.getLayoutParams().width);
                    // Re-posting with a 1 ms delay keeps the loop going until the queue is used up
                    // or release removes pending messages.
                    handler.sendEmptyMessageDelayed(MESSAGE_STEP, 1);
                }
            }
        };
    }

    private void advanceWidth(final int speedTime, final int lastWidth) {
        int maxSpeed = 9;
        // Speed is capped at 9, and the width is the step counter times that speed: at step 10
        // with speed 5 the width is 50, and if the next segment has speed 9 the following step
        // gives 11 × 9 = 99.
        int time = speedTime > maxSpeed ? maxSpeed : speedTime;
        currentWidth = widthStep * time;

        // A width is applied only if it is at least the current layout width, so a drop in speed
        // never shrinks the bar; such steps are only logged.
        if (currentWidth >= lastWidth) {
            // The bar is laid out three times barHeight tall.
            view.setLayoutParams(new RelativeLayout.LayoutParams(currentWidth, barHeight * 3));
        } else {
            Log.d("zzzzz","hit " + currentWidth + "---" + lastWidth);
        }

        widthStep++;
    }

    /*
    Fades the bar out while running its progress from the given value up to 100.
    */
    private void animateFinish(final int progress) {
        // Alpha runs from 1 to 0 over 1.5 s while each frame maps the elapsed fraction to
        // progress: from 60 at fraction 0.5 the bar shows 60 + 40 × 0.5 = 80.
        ObjectAnimator progressAnim = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0f);
        progressAnim.setDuration(1500);
        progressAnim.setInterpolator(new DecelerateInterpolator());
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                progressBar.setProgress((int) (progress + ((100 - progress) * fraction)));
            }
        });

        progressAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 and clearing running lets a later setProgress of 100 or more
                // start a new finish.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                running = false;
            }
        });

        progressAnim.start();
    }

    /*
    Convenience method for animating between progress values.
    */
    private void animateProgress(int newProgress, int oldProgress) {
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", oldProgress, newProgress);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public void release() {
        if (targetList != null) {
            targetList.clear();
            targetList = null;
        }

        if (speedList != null) {
            speedList.clear();
            speedList = null;
        }

        view = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /*
    Animates to the given progress. At 100 or more, runs to 100 and fades out.
    */
    public void setProgress(int progress){
        final int oldProgress = progressBar.getProgress();

        // While a finish is running, further values, including 100, fall through to the short
        // animation instead of starting a second fade.
        if (progress >= 100 && !running) {
            running = true;
            progressBar.setProgress(progress);
            animateFinish(progressBar.getProgress());
        } else {
            animateProgress(progress, oldProgress);
        }

    }

    /*
    Show progress bar.
    */
    public void show(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAlpha(1f);
    }

    public void enqueueProgress(int progress) {
        // Only 1 to 100 percent is accepted; any other value is ignored.
        if (progress > 100 || progress <= 0) {
            return;
        }

        targetWidth = progress * screenWidth / 100;
        // Distance is measured from the last queued target, not the current width, so each
        // segment's speed reflects its own step.
        int lastWidth = targetList.size() != 0 ? targetList.get(targetList.size() - 1) : 0;
        int dis = targetWidth - lastWidth;

        // For example, 50% of 1080 gives a target of 540. From 0 that is 540 px, so speed =
        // (int) 10.8 = 10. Moves of 100 px or less use speed 2.
        int speed = dis > 100 ? (int) (dis * 2 / 100.0) : 2;

        targetList.add(targetWidth);
        speedList.add(speed);

        // The Handler loop is started only when idle; otherwise the running loop picks up the new
        // segment when it reaches it.
        if (!running) {
            running = true;
            handler.sendEmptyMessage(MESSAGE_STEP);
        }
    }

    /**
     * Returns this so calls can be chained; the new height takes effect on the next width step.
     */
    public ProgressController setBarHeight(int height) {
        barHeight = height;
        return this;
    }

}
