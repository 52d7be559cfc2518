/*
 * Connects RecordActivity's seven TextView fields to their layout ids and sends back-icon taps to
 * onViewClicked, which takes no view argument. Binding against the decor view needs the content
 * already set, and any missing id throws during construction. unbind clears the fields and the
 * listener, and throws on a second call.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;

public class RecordActivity_ViewBinding implements Unbinder {
    private RecordActivity target;

    private View ivBackView;

    @UiThread
    public RecordActivity_ViewBinding(RecordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecordActivity_ViewBinding(final RecordActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvTodayUseTime = Utils.findRequiredViewAsType(source, R.id.tvTodayUseTime, "field 'tvTodayUseTime'", TextView.class);
        target.tvTodayUseCount = Utils.findRequiredViewAsType(source, R.id.tvTodayUseCount, "field 'tvTodayUseCount'", TextView.class);
        target.tvMonthUseTime = Utils.findRequiredViewAsType(source, R.id.tvMonthUseTime, "field 'tvMonthUseTime'", TextView.class);
        target.tvMonthUseCount = Utils.findRequiredViewAsType(source, R.id.tvMonthUseCount, "field 'tvMonthUseCount'", TextView.class);
        target.tvMaxUseTime = Utils.findRequiredViewAsType(source, R.id.tvMaxUseTime, "field 'tvMaxUseTime'", TextView.class);
        // Every lookup is required, so each id here must exist in whichever record layout
        // getLayoutId picked.
        target.tvTimeTotal = Utils.findRequiredViewAsType(source, R.id.tvTimeTotal, "field 'tvTimeTotal'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The target handler does not take the tapped view, so p0 is not passed on.
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target to a local and then nulling the field makes a repeat call fail with
        // IllegalStateException.
        RecordActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.tvTitle = null;
        target.tvTodayUseTime = null;
        target.tvTodayUseCount = null;
        target.tvMonthUseTime = null;
        target.tvMonthUseCount = null;
        target.tvMaxUseTime = null;
        target.tvTimeTotal = null;
        // ivBackView is the only view kept, since it is the only one with a listener to remove.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
