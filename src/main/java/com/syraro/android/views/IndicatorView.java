/*
 * setCount rebuilds one oval dot per page. setSelect, or the ViewPager listener, records the
 * chosen index, and update recolours every dot and hands each to the optional transformer. The
 * index survives setCount, so an index beyond the dot count lights no dot.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.syraro.android.R;

/**
 * A row of dots, one per page; the dot of the selected page is lit.
 */
public class IndicatorView extends LinearLayout {

    /**
     * Styles a dot for its state.
     */
    public interface IndicatorTransformer {
        void transform(View dot, boolean selected);
    }

    /**
     * The selected dot is drawn larger.
     */
    public static class DefaultTransformer implements IndicatorTransformer {
        @Override
        public void transform(View dot, boolean selected) {
            dot.setScaleX(selected ? 1.3f : 1f);
            dot.setScaleY(selected ? 1.3f : 1f);
        }
    }

    /**
     * Defaults to 0, so the first dot is lit right after setCount.
     */
    private int select;
    private IndicatorTransformer transformer;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCount(int count) {
        removeAllViews();
        // 8dp in pixels; at density 2.0 each dot is 16px with 8px margins on both sides, so
        // neighbours sit 16px apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            dot.setBackground(oval);
            addView(dot, params);
        }
        // Without this pass the new ovals would have no colour until the next selection.
        update();
    }

    /**
     * Only later page changes reach the dots; the pager's current page is not read here, so call
     * setSelect for it.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }
        });
    }

    public void setSelect(int select) {
        this.select = select;
        update();
    }

    public void setIndicatorTransformer(IndicatorTransformer transformer) {
        this.transformer = transformer;
        update();
    }

    private void update() {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean selected = i == select;
            ((GradientDrawable) dot.getBackground()).setColor(ContextCompat.getColor(getContext(),
                    selected ? R.color.core_indicator_on : R.color.core_indicator_off));
            // Without a transformer only the colour changes; DefaultTransformer scales the
            // selected dot by 1.3.
            if (transformer != null) {
                transformer.transform(dot, selected);
            }
        }
    }
}
