/*
 * Wires LoginInputPswActivity's three view fields to layout views and sends taps on the login
 * button, back icon and forgot-password link to onViewClicked. The one-argument constructor binds
 * against the window's decor view. unbind undoes the binding by clearing the activity fields and
 * listeners, and it may run only once.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.ScaleImageLoadingButton;

public class LoginInputPswActivity_ViewBinding implements Unbinder {
    private LoginInputPswActivity target;

    private View lbLoginView;
    private View ivBackView;
    private View tvForgetPswView;

    @UiThread
    public LoginInputPswActivity_ViewBinding(LoginInputPswActivity target) {
        // Searches the whole window for views, so the activity's content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginInputPswActivity_ViewBinding(final LoginInputPswActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tvPhoneNum, "field 'tvPhoneNum'", TextView.class);
        target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
        // lbLogin is both a bound field and a click source, so it is found once and then cast;
        // back and forgot-password are looked up only to attach their listeners.
        view = Utils.findRequiredView(source, R.id.lbLogin, "field 'lbLogin' and method 'onViewClicked'");
        target.lbLogin = Utils.castView(view, R.id.lbLogin, "field 'lbLogin'", ScaleImageLoadingButton.class);
        lbLoginView = view;
        // Each listener goes through DebouncingOnClickListener, which drops a repeat tap that
        // arrives before the previous one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvForgetPsw, "method 'onViewClicked'");
        tvForgetPswView = view;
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
        // Nulling target before clearing anything makes a second unbind throw instead of touching
        // fields twice.
        LoginInputPswActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.tvPhoneNum = null;
        target.edtPassword = null;
        target.lbLogin = null;
        // The views are kept here so their listeners can be removed, because the activity holds no
        // field for the back or forgot-password views.
        lbLoginView.setOnClickListener(null);
        lbLoginView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvForgetPswView.setOnClickListener(null);
        tvForgetPswView = null;
    }
}
