/*
 * Connects ChengjiuActivity's views to its fields and click handler. The two-argument constructor
 * finds each required view in the source tree and stores it in the activity's field. It routes
 * both ivBack and ivRightAction clicks to onViewClicked through debouncing listeners. The
 * one-argument constructor uses the window's decor view as the source. unbind reverses all of this
 * and may run only once.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;

public class ChengjiuActivity_ViewBinding implements Unbinder {
    /**
     * unbind clears this field, which is how a second unbind call is detected and rejected.
     */
    private ChengjiuActivity target;

    /**
     * These references are kept only so unbind can detach the click listeners later.
     */
    private View ivBackView;
    private View ivRightActionView;

    @UiThread
    public ChengjiuActivity_ViewBinding(ChengjiuActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChengjiuActivity_ViewBinding(final ChengjiuActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks the id. The description string names the
        // field and method that needed it.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // ivRightAction has no field in the activity, only a click route to onViewClicked.
        view = Utils.findRequiredView(source, R.id.ivRightAction, "method 'onViewClicked'");
        ivRightActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChengjiuActivity target = this.target;
        // A null target means unbind already ran, so the call throws IllegalStateException instead
        // of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.recyclerView = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivRightActionView.setOnClickListener(null);
        ivRightActionView = null;
    }
}
