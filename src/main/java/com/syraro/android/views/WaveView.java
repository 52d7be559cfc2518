/*
 * Draws an animated sine wave as a stroked polyline whose height tapers to zero at the left and
 * right edges of the content area. initAttributes reads the wvp_ attributes, calls setModelType
 * and then builds the Paint. setModelType applies a preset and starts a Timer, and each tick adds
 * phaseSpeed to phase and calls postInvalidate, so onDraw redraws on the UI thread with the
 * shifted phase. Detaching cancels the timer, and the next attach rebuilds it through
 * setModelType.
 */
package com.syraro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.syraro.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View{

    private int waveColor;
    private float waveSpacing;
    private float strokeWidth;
    private float amplitude;
    private float frequency;
    private float phaseSpeed;
    /**
     * Written by the timer thread and read by onDraw; setModelType resets it to 0.
     */
    private float phase;
    Paint paint;
    Path path=new Path();
    /**
     * Every constructor reaches setModelType, which cancels this timer and replaces it, since a
     * cancelled Timer cannot schedule again.
     */
    Timer timer=new Timer();
    TimerTask refreshTask;
    private long refreshIntervalMs =10;
    /**
     * Seconds between timer ticks; setModelType turns it into refreshIntervalMs, e.g. 0.02 gives
     * 20 ms.
     */
    private float refreshRate = 0.01f;
    public final static int MODEL_TYPE_1 =6;
    public final static int MODEL_TYPE_2 =7;
    public final static int MODEL_TYPE_3 =8;
    public final static int MODEL_TYPE_4 =9;
    /**
     * Used when no wvp_modelType is given, and handled like MODEL_TYPE_4. setModelType has presets
     * only for this and MODEL_TYPE_1 to MODEL_TYPE_4; any other value keeps the current wave
     * parameters.
     */
    public final static int MODEL_DEFAULT=7 + 100000;
    public final static int MODEL_TYPE_5 =8 + 100000;
    public final static int MODEL_TYPE_6 =9 + 100000;
    public final static int MODEL_TYPE_7 =10 + 100000;
    public final static int MODEL_TYPE_8 =11 + 100000;

    public final static int STATE_1 =0+300000;
    public final static int STATE_2 =1+300000;
    public final static int STATE_3 =2+300000;
    public final static int STATE_4 =3+300000;

    public final static int MODE_1 =0+400000;
    public final static int MODE_2 =1+400000;
    public final static int MODE_3 =2+400000;
    public final static int MODE_4 =3+400000;

    public final static int FLAG_1 =12+1000000;
    public final static int FLAG_2 =13+1000000;
    public final static int FLAG_3 =14+1000000;
    public final static int FLAG_4 =15+1000000;

    public final static int MODEL_TYPE_9 =8 + 200000;
    public final static int MODEL_TYPE_10 =7 + 200000;
    long lastTime;
    private int modelType;

    public WaveView(Context context) {
        super(context);
        initAttributes(null, 0);
    }


    /**
     * The attributes are those of the WaveViewProgress styleable. setModelType runs after the
     * array is recycled and starts the animation timer.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray sa=getContext().obtainStyledAttributes(attrs,R.styleable.WaveViewProgress,defStyle,0);
        //params
        amplitude=sa.getDimension(R.styleable.WaveViewProgress_wvp_amplitude,10);
        frequency=sa.getDimension(R.styleable.WaveViewProgress_wvp_frequency,1.5f);
        waveSpacing=sa.getDimension(R.styleable.WaveViewProgress_wvp_spacing,5);
        phaseSpeed=sa.getDimension(R.styleable.WaveViewProgress_wvp_phaseSpeed,-0.05f);
        strokeWidth=sa.getDimension(R.styleable.WaveViewProgress_wvp_strokeWidth,5);
        refreshRate=sa.getFloat(R.styleable.WaveViewProgress_wvp_refreshRate,0.01f);
        waveColor=sa.getColor(R.styleable.WaveViewProgress_wvp_waveColor,getResources().getColor(R.color.color_app_pink));
        // For any modelType that setModelType has a preset for, including this default, the preset
        // overwrites the spacing, frequency, amplitude and refresh rate read above.
        modelType=sa.getInteger(R.styleable.WaveViewProgress_wvp_modelType, MODEL_DEFAULT);
        sa.recycle();
        setModelType(modelType);
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(waveColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach gets a new timer.
        if(timer==null){
            // Going through setModelType also resets phase to 0 and reapplies the preset for the
            // stored modelType.
            setModelType(modelType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Setting the timer to null is what lets onAttachedToWindow tell a re-attach from the
        // first attach.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(refreshTask!=null){
            refreshTask.cancel();
            refreshTask=null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        int paddingL=getPaddingLeft();
        int paddingT=getPaddingTop();
        int paddingR=getPaddingRight();
        int paddingB=getPaddingBottom();

        // Sizes exclude padding; y is computed relative to the content top and shifted by paddingT
        // when added to the path.
        float contentHeight=getHeight()*1.0f-paddingT-paddingB;
        float centerY=contentHeight*1.0f/2;
        float contentWidth=getWidth()*1.0f-paddingL-paddingR;
        float halfWidth=contentWidth/2;

        float startPointY=centerY-strokeWidth*2;
        float sign=-0.5f;
        // The peak offset from centerY is startPointY * 0.5 * amplitude, with the sine inverted by
        // the negative sign. For example, height 100, no padding and strokeWidth 5 give centerY 50
        // and startPointY 40; amplitude 0.38 gives alpha -0.19 and a peak of about 7.6 px.
        float alpha=sign*amplitude;
        float alphaChangeRate=1.0f;
        alpha=alpha*alphaChangeRate;
        float AlphaRate=Math.min(1f,alphaChangeRate);
        // alphaChangeRate is fixed at 1, so the wave is drawn fully opaque and its height is not
        // scaled.
        paint.setAlpha((int)(255*AlphaRate));
        float x,y;
        // A zero or negative step would never advance x, so the loop would not end.
        if(waveSpacing<=0){
            waveSpacing=0.01f;
        }
        // Extending the limit by one step lets the last point reach the right edge: width 300 with
        // spacing 1.25 samples about 241 points from x = 0 to 300.
        float thisWaveWidth=contentWidth+waveSpacing;
        path.reset();
        for(x=0;x<thisWaveWidth;x+=waveSpacing){
            // The envelope 1 - ((x - halfWidth) / halfWidth)² is 1 at the centre and 0 at x = 0
            // and x = contentWidth, so the wave tapers at both ends. The sine completes `frequency`
            // cycles across contentWidth. For example, 13.41 gives about 13 peaks.
            y= (float) ((-Math.pow(1.0f / halfWidth * (x - halfWidth), 2) + 1) * startPointY * alpha * Math.sin(x / contentWidth * (2 * Math.PI) * frequency + phase) + centerY);
            // The first sample starts the path; later samples are joined with straight segments.
            if(x==0){
                path.moveTo(paddingL+x,paddingT+y);
            }
            else{
                path.lineTo(paddingL+x,paddingT+y);
            }
        }
        canvas.drawPath(path,paint);

    }
    public void setModelType(int modelType) {
        this.phase=0;
        this.modelType=modelType;
        switch(modelType){
            case MODEL_TYPE_1:
                waveSpacing=6.13f;
                frequency=27.87f;
                amplitude=0.85f;
                refreshRate=0.01f;
                break;
            case MODEL_TYPE_2:
                waveSpacing=56.0f/8;
                frequency=11.75f;
                amplitude=1.13f;
                refreshRate=0.01f;
                break;
            case MODEL_TYPE_3:
                waveSpacing=4.466667f;
                frequency=29.87f;
                amplitude=1.3f;
                refreshRate=0.01f;
                break;
            case MODEL_DEFAULT:
            case MODEL_TYPE_4:
                waveSpacing=10.0f/8;
                frequency=13.41f;
                amplitude=0.38f;
                refreshRate=0.02f;
                break;
            default:
                break;
        }
        // Leaves only one task running; a cancelled Timer cannot be reused, so a new one is
        // created below.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(refreshTask!=null){
            refreshTask.cancel();
            refreshTask=null;
        }
        lastTime=0;
        timer=new Timer();
        refreshTask=new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread, so the redraw goes through postInvalidate rather
                // than invalidate.
                phase+=phaseSpeed;
                postInvalidate();
            }
        };
        // For example, 0.01 gives a 10 ms period; a rate below 0.001 would give a period of 0,
        // which Timer.schedule rejects.
        refreshIntervalMs=(long)(refreshRate*1000);
        timer.schedule(refreshTask,0,refreshIntervalMs);
    }
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }
}
