package com.syraro.android.views.guide.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One guide page: the views cut out of the dim layer, the layout shown over it, and the callback
 * that gets that layout with the controller. T is the facade's own page type.
 */
public abstract class Page<T extends Page<T>> {
    final List<View> views = new ArrayList<>();
    final List<Boolean> circles = new ArrayList<>();
    final List<Integer> paddings = new ArrayList<>();
    int layoutRes;
    int backgroundColor = 0xB3000000;
    LayoutCallback callback;

    public interface LayoutCallback {
        void onLayout(View view, Controller controller);
    }

    @SuppressWarnings("unchecked")
    protected T highlight(View view, boolean circle, int padding) {
        views.add(view);
        circles.add(circle);
        paddings.add(padding);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    protected T callback(LayoutCallback callback) {
        this.callback = callback;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return (T) this;
    }
}
