/*
 * The chained setters collect a label, pages and a page listener, then show decides from a
 * per-label flag in the "guide" prefs whether to start at page 0. showPage creates the dim Layer
 * once over the content view, swaps in the page's layout, tells the page listener, then runs the
 * page callback. Callbacks move through the guide with showPage or end it with remove.
 */
package com.syraro.android.views.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide engine behind both facades (views.onboarding and views.guidance): built with the
 * label and pages, show() lays a full-screen dim layer over android.R.id.content with holes around
 * the page's highlighted views, inflates the page layout on it and hands that layout to the page's
 * listener. A label is shown once unless alwaysShow(true).
 */
public class Controller implements GuideController {
    private final Activity activity;
    private final List<Page<?>> pages = new ArrayList<>();
    /**
     * Used as the key of the shown-once flag in the "guide" prefs file.
     */
    private String label;
    private boolean alwaysShow;
    private PageListener pageListener;
    /**
     * Null while no guide is on screen; showPage creates it and remove clears it.
     */
    private Layer layer;

    public Controller(Activity activity) {
        this.activity = activity;
    }

    public Controller setLabel(String label) {
        this.label = label;
        return this;
    }

    public Controller alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Controller setOnPageSwitchListener(PageListener pageListener) {
        this.pageListener = pageListener;
        return this;
    }

    public Controller addGuidePage(Page<?> page) {
        pages.add(page);
        return this;
    }

    public Controller show() {
        SharedPreferences sp = activity.getSharedPreferences("guide", Context.MODE_PRIVATE);
        if (!alwaysShow && sp.getBoolean(label, false)) {
            return this;
        }
        // The flag is written before the first page appears, so a guide closed early still counts
        // as shown. apply writes it to disk in the background.
        sp.edit().putBoolean(label, true).apply();
        // With no pages added, pages.get(0) throws IndexOutOfBoundsException.
        showPage(0);
        return this;
    }

    @Override
    public void showPage(int position) {
        // The layer is added only once and reused for every later page.
        if (layer == null) {
            layer = new Layer(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Added last, so it draws above all existing content.
            content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Page<?> page = pages.get(position);
        layer.page = page;
        // Drops the previous page's layout before inflating the new one.
        layer.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(page.layoutRes, layer, false);
        layer.addView(view);
        // Forces onDraw to cut holes for the new page's views.
        layer.invalidate();
        // The page listener hears of the switch before the page callback receives the layout.
        if (pageListener != null) {
            pageListener.onPageSwitched(position);
        }
        if (page.callback != null) {
            page.callback.onLayout(view, this);
        }
    }

    @Override
    public void remove() {
        // A second call does nothing; a later show or showPage builds a new layer.
        if (layer != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    /**
     * The dim layer: the page colour everywhere except the highlighted views. It takes every touch
     * so the screen below is not used while the guide shows.
     */
    static class Layer extends FrameLayout {
        Page<?> page;
        final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Layer(Context context) {
            super(context);
            setWillNotDraw(false);
            // Being clickable makes the layer consume touches that would otherwise reach views
            // below.
            setClickable(true);
            // CLEAR turns everything drawn with this paint fully transparent, which cuts the
            // holes.
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws into an offscreen layer so CLEAR erases only the dimming, not the activity
            // content beneath.
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(page.backgroundColor);
            int[] own = new int[2];
            int[] at = new int[2];
            // Window coordinates of both the layer and each view are subtracted to get positions
            // inside the layer.
            getLocationInWindow(own);
            for (int i = 0; i < page.views.size(); i++) {
                View v = page.views.get(i);
                v.getLocationInWindow(at);
                int pad = page.paddings.get(i);
                // A layer at (0,75) and a 200x80 view at (100,300) with padding 10 give the rect
                // (90,215)-(310,315).
                RectF r = new RectF(at[0] - own[0] - pad, at[1] - own[1] - pad,
                        at[0] - own[0] + v.getWidth() + pad, at[1] - own[1] + v.getHeight() + pad);
                if (page.circles.get(i)) {
                    // The radius is half the larger side, so a 220x100 rect gets a circle of
                    // radius 110 that covers the whole rect.
                    canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, clear);
                } else {
                    canvas.drawRect(r, clear);
                }
            }
            // Composites the layer with its holes back onto the screen.
            canvas.restoreToCount(save);
        }
    }
}
