/*
 * Exercises the app's custom views and a bitmap transformation on a bare Activity whose content is
 * a single FrameLayout, created fresh before every test. Views are added to that root, and the
 * main looper is advanced by idle() so that layout and posted work run. touch() feeds hand-made
 * MotionEvents straight to a view's dispatchTouchEvent. Each test then checks geometry, listener
 * counts, running animations or pixels. Native graphics mode makes bitmaps and canvases hold real
 * pixels for the getPixel checks.
 */
package com.syraro.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.utils.RoundedCornersTransformation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's own widgets and image helpers, each on a plain screen as the screens that use them hold it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends AppTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void screen() {
        // A plain Activity is built through setup(), and the FrameLayout set as its content is
        // where the tests attach their views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Idling for 50 ms lets the new content view attach and lay out before a test starts.
        idle(50);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now and the meta state is 0. The event goes to
        // dispatchTouchEvent directly, so no parent can intercept it, and it is recycled
        // afterwards.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void roundedCornersKeepTheirRadiusAndCropPortraitToSquare() {
        // ImageLoader.loadRounded: one transformation with a radius in px, Glide asking for a square
        RoundedCornersTransformation rounded = new RoundedCornersTransformation(activity, 10);
        Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // Transforming the same 200x200 red square twice must give the same corner pixel, so a
        // second call does not draw a different corner.
        Bitmap first = rounded.transform(activity, BitmapResource.obtain(square, Glide.get(activity).getBitmapPool()), 100, 100).get();
        Bitmap again = rounded.transform(activity, BitmapResource.obtain(square, Glide.get(activity).getBitmapPool()), 100, 100).get();
        assertEquals(first.getPixel(8, 8), again.getPixel(8, 8));
        assertEquals(Color.RED, again.getPixel(8, 8)); // inside a 20 px corner

        // A 100x200 portrait, blue with a green band over rows 50 to 150, cropped from its centre
        // to 100x100 comes out all green. Had it been stretched to fit, row 1 would be blue.
        Bitmap portrait = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.BLUE);
        Canvas middle = new Canvas(portrait);
        middle.clipRect(0, 50, 100, 150);
        middle.drawColor(Color.GREEN);
        Resource<Bitmap> out = rounded.transform(activity, BitmapResource.obtain(portrait, Glide.get(activity).getBitmapPool()), 100, 100);
        assertEquals(100, out.get().getWidth());
        assertEquals(100, out.get().getHeight());
        assertEquals(Color.GREEN, out.get().getPixel(50, 1)); // the middle of the picture, not its stretched edge
        assertEquals(Color.GREEN, out.get().getPixel(50, 98));
    }

    @Test
    public void floatingViewOpensBottomRightAndFollowsAStraightDrag() {
        // SuperBaseActivity.onResume: a new view shown at once, before any position was saved
        FloatingView floating = new FloatingView(activity);
        AtomicInteger clicks = new AtomicInteger();
        // show() comes before the click listener is set, and idle(1000) gives the view time to
        // place itself.
        floating.show();
        floating.setOnClickListener(v -> clicks.incrementAndGet());
        idle(1000);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floating.getLayoutParams();
        // Before any position is saved, the view opens at the right edge, at x equal to the screen
        // width minus its own width, and in the lower half of the screen.
        assertEquals(metrics.widthPixels - floating.getWidth(), params.x);
        assertTrue(params.y > metrics.heightPixels / 2);

        int startX = params.x, startY = params.y;
        // A move from x 300 to 240 at the same y must shift the window params by -60 in x and
        // leave y unchanged.
        touch(floating, MotionEvent.ACTION_DOWN, 300, 300);
        touch(floating, MotionEvent.ACTION_MOVE, 240, 300);
        assertEquals(startX - 60, params.x);
        assertEquals(startY, params.y);
        touch(floating, MotionEvent.ACTION_UP, 240, 300);
        idle(1000);
        // A drag that moved the view must not count as a click when the finger lifts.
        assertEquals(0, clicks.get());
        // hide() takes the view off the window before the test ends.
        floating.hide();
    }

    @Test
    public void ratioImageViewMeasuresBeforeItsImage() {
        RatioImageView image = new RatioImageView(activity);
        image.setRatio(-1); // height from widthMm, while the picture still loads
        // The width is exact at 200 and the height unspecified, with no drawable yet; measuring
        // must not fail and must keep the exact width.
        image.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, image.getMeasuredWidth());
    }

    @Test
    public void touchSeekBarTakesAPressOnTheDrawnThumbOnce() {
        // WaveViewProgress: the thumb the app sets, the seek bar's own padding
        TouchSeekBar bar = new TouchSeekBar(activity);
        // The app's selector thumb with max 100 and progress 50 puts the thumb in the middle of a
        // 300 px bar.
        bar.setThumb(activity.getResources().getDrawable(R.drawable.selector_thumb_bar));
        bar.setMax(100);
        bar.setProgress(50);
        root.addView(bar, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        idle(50);
        AtomicInteger starts = new AtomicInteger(), stops = new AtomicInteger();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                starts.incrementAndGet();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stops.incrementAndGet();
            }
        });
        Rect thumb = bar.getThumb().getBounds();
        // the right edge of the thumb as drawn: shifted by the padding, less the thumb offset
        float x = thumb.right - 1 + bar.getPaddingLeft() - bar.getThumbOffset();
        float y = thumb.centerY() + bar.getPaddingTop();
        // A press on the thumb must call onStartTrackingTouch once, not again on release, and the
        // release must call onStopTrackingTouch once.
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(1, starts.get());
        touch(bar, MotionEvent.ACTION_UP, x, y);
        assertEquals(1, starts.get());
        assertEquals(1, stops.get());
    }

    @Test
    public void wheelViewDrawsBeforeItHasItems() {
        WheelView wheel = new WheelView(activity, null);
        root.addView(wheel, new FrameLayout.LayoutParams(200, 300));
        idle(50);
        // Drawing into a 200x300 bitmap with no items set passes as long as draw does not throw.
        wheel.draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Counts the postInvalidate calls made by the WaveView subclass below.
     */
    private static final AtomicInteger waveFrames = new AtomicInteger();

    @Test
    public void animationsStopWithTheirWindowAndTheWaveGoesOnWhenBack() throws Exception {
        AtomicInteger typed = new AtomicInteger();
        // The subclass counts every post() call, which is how the typing steps are seen.
        PrinterTextView printer = new PrinterTextView(activity) {
            @Override
            public boolean post(Runnable action) {
                typed.incrementAndGet();
                return super.post(action);
            }
        };
        root.addView(printer);
        printer.startPrint("A guide that types itself", 10);
        printer.startTyping();
        // Real time passes through Thread.sleep. The count taken 50 ms after removal must be
        // unchanged 200 ms later, which shows the typing stopped with the window.
        root.removeView(printer); // the guide closes while it types
        Thread.sleep(50);
        int posted = typed.get();
        Thread.sleep(200);
        assertEquals(posted, typed.get());

        WhirlLoadingView whirl = new WhirlLoadingView(activity);
        root.addView(whirl, new FrameLayout.LayoutParams(100, 100));
        // Counting ValueAnimator's running animations before and after shows exactly one animation
        // started by layout and stopped by removal.
        int running = ValueAnimator.getCurrentAnimationsCount();
        whirl.layout(0, 0, 100, 100); // sized: its endless whirl starts
        assertEquals(running + 1, ValueAnimator.getCurrentAnimationsCount());
        root.removeView(whirl); // the screen closes without release()
        assertEquals(running, ValueAnimator.getCurrentAnimationsCount());

        WaveView wave = new WaveView(activity) {
            @Override
            public void postInvalidate() {
                waveFrames.incrementAndGet();
                super.postInvalidate();
            }
        };
        root.addView(wave, new FrameLayout.LayoutParams(200, 50));
        root.removeView(wave);
        root.addView(wave); // a page shown again
        // The count is reset after the view is added again, so only frames after its return count;
        // any frame within 200 ms shows the wave running again.
        waveFrames.set(0);
        Thread.sleep(200);
        assertTrue(waveFrames.get() > 0);
        root.removeView(wave);
    }

    @Test
    public void dragLottieStaysMovedAfterASlowLastMove() {
        // MindActivity: the local heart dragged, the finger slowing before it lifts
        DragLottieAnimationView heart = new DragLottieAnimationView(activity);
        heart.setDrag(true);
        root.addView(heart, new FrameLayout.LayoutParams(100, 100));
        idle(50);
        touch(heart, MotionEvent.ACTION_DOWN, 50, 50);
        touch(heart, MotionEvent.ACTION_MOVE, 80, 50);
        // A move from x 50 to 80 shifts the view's left edge by 30.
        assertEquals(30, heart.getLeft());
        touch(heart, MotionEvent.ACTION_MOVE, 52, 50); // two more px, relative to the moved view
        touch(heart, MotionEvent.ACTION_UP, 52, 50);
        // A small last move before the finger lifts must not undo the drag, so isMoved() stays
        // true.
        assertTrue(heart.isMoved());
    }

    @Test
    public void waveProgressKeepsAProgressSetBeforeItsLayout() {
        WaveViewProgress progress = new WaveViewProgress(activity);
        // The progress is set before the view is attached or laid out.
        progress.setSeekProgress(40);
        root.addView(progress, new FrameLayout.LayoutParams(200, 50));
        idle(100);
        assertEquals(40, progress.getSeekbar().getProgress());
        // After layout the seek bar still holds 40, and the wave's width follows it: 40% of the
        // 200 px view is 80.
        assertEquals(80, progress.waveView.getWidth());
    }
}
