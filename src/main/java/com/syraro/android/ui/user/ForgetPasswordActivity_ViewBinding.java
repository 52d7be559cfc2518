/*
 * Connects ForgetPasswordActivity's country-code button, phone and code inputs, send and next
 * buttons, and email label to its fields. It routes clicks on lbCountryCode, slbGetSMS, slbNext
 * and ivBack to onViewClicked through debouncing listeners. The two-argument constructor does the
 * lookups in the given source tree. The one-argument form uses the window's decor view. unbind
 * clears every field and listener and throws if called twice.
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

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which is what makes a second unbind call detectable.
     */
    private ForgetPasswordActivity target;

    /**
     * Each of these four views has a click listener. The references are kept so unbind can detach
     * them, including ivBack, which has no field in the activity.
     */
    private View lbCountryCodeView;
    private View slbGetSMSView;
    private View slbNextView;
    private View ivBackView;

    @UiThread
    public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
        this.target = target;

        View view;
        // Each view that is both a field and a click source is looked up once. castView then
        // checks its type against ScaleImageLoadingButton, and the same view gets the listener.
        view = Utils.findRequiredView(source, R.id.lbCountryCode, "field 'lbCountryCode' and method 'onViewClicked'");
        target.lbCountryCode = Utils.castView(view, R.id.lbCountryCode, "field 'lbCountryCode'", ScaleImageLoadingButton.class);
        lbCountryCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Input and label views only need a typed lookup; findRequiredViewAsType throws if the id
        // is missing or the type does not match.
        target.edtPhoneNum = Utils.findRequiredViewAsType(source, R.id.edtPhoneNum, "field 'edtPhoneNum'", EditText.class);
        view = Utils.findRequiredView(source, R.id.slbGetSMS, "field 'slbGetSMS' and method 'onViewClicked'");
        target.slbGetSMS = Utils.castView(view, R.id.slbGetSMS, "field 'slbGetSMS'", ScaleImageLoadingButton.class);
        slbGetSMSView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.slbNext, "field 'slbNext' and method 'onViewClicked'");
        target.slbNext = Utils.castView(view, R.id.slbNext, "field 'slbNext'", ScaleImageLoadingButton.class);
        slbNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.edtVCode = Utils.findRequiredViewAsType(source, R.id.edtVCode, "field 'edtVCode'", EditText.class);
        target.tvPhoneEmail = Utils.findRequiredViewAsType(source, R.id.tvPhoneEmail, "field 'tvPhoneEmail'", TextView.class);
        // ivBack is bound only for its click route, so no activity field is set for it.
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
        ivBackView = view;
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
        ForgetPasswordActivity target = this.target;
        // A null target means the bindings are already cleared, and the call throws instead of
        // running again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the activity's view fields lets the timer's null check in startCountDown skip
        // later ticks.
        target.lbCountryCode = null;
        target.edtPhoneNum = null;
        target.slbGetSMS = null;
        target.slbNext = null;
        target.edtVCode = null;
        target.tvPhoneEmail = null;

        // Every stored click source has its listener removed before its reference is dropped, so
        // no later click reaches the activity.
        lbCountryCodeView.setOnClickListener(null);
        lbCountryCodeView = null;
        slbGetSMSView.setOnClickListener(null);
        slbGetSMSView = null;
        slbNextView.setOnClickListener(null);
        slbNextView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
