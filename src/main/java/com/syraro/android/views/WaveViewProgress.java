/*
 * Stacks a WaveView, a thin line and a TouchSeekBar so that the wave fills the width left of the
 * thumb and the line fills the rest. The children are added in a Runnable posted from the
 * constructor, and the layout's width at that moment is captured as totalWidth. Progress changes
 * resize both children and reach SeekCallback at most once per 120 ms unless silentUpdate is set.
 * Touch start and release are reported regardless of that flag.
 */
package com.syraro.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import lib.log.util.Logger;

import com.syraro.android.R;

public class WaveViewProgress extends RelativeLayout {
    WaveView waveView;
    View indicatorLine;
    TouchSeekBar seekBar;
    RelativeLayout.LayoutParams waveLayoutParams;
    RelativeLayout.LayoutParams lineLayoutParams;

    public WaveViewProgress(Context context) {
        this(context, null);
    }

    public void setSeekProgress(int p){
        // Before the posted setup has run no listener is attached, so this only sets the start
        // value that the setup reads.
        seekBar.setProgress(p);
    }
    int lastProgress;
    long lastCallbackTime;
    /**
     * When silent is true, the listener's callback is suppressed and onSeek is called once here
     * with p. The flag stays set until the next call to this method.
     */
    public void setProgressAndNotify(int p, boolean silent){
        // With silent false, notification comes only through the listener, so it is subject to the
        // 120 ms throttle and needs the posted setup to have run.
        silentUpdate=silent;
        seekBar.setProgress(p);
        if(silent){
            if(seekCallback!=null){
                seekCallback.onSeek(true,p);
            }
        }
    }

    public TouchSeekBar getSeekbar(){
        return seekBar;
    }

    public void setModeType(int type){
        waveView.setModelType(type);
    }
    public void setSeekCallback(SeekCallback seekCallback){
        this.seekCallback=seekCallback;
    }

    public SeekCallback seekCallback;
    /**
     * False while a drag is in progress and true after release; it is also false before the first
     * touch.
     */
    public boolean touchReleased=false;
    public interface SeekCallback{
        void onStart();
        void onSeek(boolean isTracking, int percent);
    }

    public WaveViewProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveViewProgress(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public WaveViewProgress(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        // The wave receives this layout's attrs and defStyle, so wvp_ attributes set on this
        // layout configure the wave.
        waveView = new WaveView(context, attrs, defStyle);
        indicatorLine = new View(context);
        seekBar = new TouchSeekBar(context);
        post(new Runnable() {
            @Override
            public void run() {
                waveLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                waveView.setLayoutParams(waveLayoutParams);
                addView(waveView);
                indicatorLine.setBackgroundColor(getResources().getColor(R.color.color_app_pink));
                lineLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        2);
                // Anchored right and centred vertically, so as its width shrinks the line covers
                // only the part right of the thumb.
                lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lineLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                indicatorLine.setLayoutParams(lineLayoutParams);
                addView(indicatorLine);
                final int totalWidth = getWidth();
                // For example, width 400 and progress 25 give a 100 px wave and a 300 px line.
                final int curWidth = (int) (getWidth() * seekBar.getProgress() * 1.0f / 100);
                // The wave and the line start at the progress a caller may already have set.
                waveView.setLayoutParams(new RelativeLayout.LayoutParams(curWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                lineLayoutParams.width = totalWidth - curWidth;
                RelativeLayout.LayoutParams lp = new RelativeLayout.
                        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                seekBar.setLayoutParams(lp);
                seekBar.setThumb(getResources().getDrawable(R.drawable.selector_thumb_bar));
                seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
                // Added last, so the seek bar is drawn over the wave and the line and receives
                // touches first.
                addView(seekBar);
                seekBar.setMax(100);
                seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
                        Logger.e(fromUser+"  onProgressChanged: " + progress);
                        // Widths come from the width captured at setup, not from the current
                        // width.
                        int curWidth = (int) (totalWidth * progress * 1.0f / 100);
                        waveLayoutParams.width = curWidth;
                        waveView.setLayoutParams(waveLayoutParams);
                        lineLayoutParams.width = totalWidth - curWidth;
                        indicatorLine.setLayoutParams(lineLayoutParams);
                        if(seekCallback!=null && !silentUpdate){
                            long curTime=System.currentTimeMillis();
                            // For example, changes at 0, 50 and 130 ms give callbacks at 0 and 130
                            // ms; the first change always passes because lastCallbackTime starts
                            // at 0.
                            if(curTime-lastCallbackTime>120){
                                lastCallbackTime=System.currentTimeMillis();
                                lastProgress=progress;
                                seekCallback.onSeek(true,progress);
                            }
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(android.widget.SeekBar bar) {
                        touchReleased=false;
                        if(seekCallback!=null){
                            seekCallback.onStart();
                        }
                    }
                    @Override
                    public void onStopTrackingTouch(android.widget.SeekBar bar) {
                        touchReleased=true;
                        Logger.log("onStopTrackingTouch: " + bar.getProgress());
                        if(seekCallback!=null){
                            // A release is reported with isTracking false and is neither throttled
                            // nor silenced.
                            seekCallback.onSeek(false,bar.getProgress());
                        }
                    }
                });
            }
        });
    }

    boolean silentUpdate=false;
}
