/*
 * Connects CountryActivity's title, list and search box to its fields. It routes ivBack and
 * ivRightAction clicks to onViewClicked through debouncing listeners. The one-argument constructor
 * searches the window's decor view. unbind clears the fields, detaches both listeners and may be
 * called only once.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;

public class CountryActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which marks the bindings as cleared.
     */
    private CountryActivity target;

    /**
     * These views have no matching fields in the activity; they are kept only so unbind can remove
     * their listeners.
     */
    private View ivBackView;
    private View ivRightActionView;

    @UiThread
    public CountryActivity_ViewBinding(CountryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CountryActivity_ViewBinding(final CountryActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The view with id edtSearch is stored in the field named editText. The description string
        // uses the field name so a missing view can be traced.
        target.editText = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'editText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // ivRightAction gets only a click route to onViewClicked, with no field in the activity.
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
        CountryActivity target = this.target;
        // Calling unbind a second time fails here with IllegalStateException, before any field is
        // touched.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.recyclerView = null;
        target.editText = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivRightActionView.setOnClickListener(null);
        ivRightActionView = null;
    }
}
