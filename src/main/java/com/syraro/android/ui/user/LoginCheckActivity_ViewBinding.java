/*
 * Links LoginCheckActivity's annotated fields to views found by id, and routes clicks on five
 * views to its onClick. Listeners are debounced. The clickable views are kept so unbind can remove
 * their listeners, and unbind then clears every bound field. Binding must happen on the UI thread,
 * and unbind may run only once.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.ScaleImageLoadingButton;

public class LoginCheckActivity_ViewBinding implements Unbinder {
  private LoginCheckActivity target;

  private View submitView;

  private View countryCodeView;

  private View languageView;

  private View wxLoginView;

  private View qqLoginView;

  @UiThread
  public LoginCheckActivity_ViewBinding(LoginCheckActivity target) {
    // Uses the window's decor view as the root, so all ids are looked up in the activity's full
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginCheckActivity_ViewBinding(final LoginCheckActivity target, View source) {
    this.target = target;

    View view;
    target.tvBottomText = Utils.findRequiredViewAsType(source, R.id.tvBottomText, "field 'tvBottomText'", TextView.class);
    target.edtPhoneNum = Utils.findRequiredViewAsType(source, R.id.edtPhoneNum, "field 'edtPhoneNum'", EditText.class);
    // The description string is used in the exception message if the id is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.lbSubmit, "field 'lbSubmit' and method 'onClick'");
    target.lbSubmit = Utils.castView(view, R.id.lbSubmit, "field 'lbSubmit'", ScaleImageLoadingButton.class);
    submitView = view;
    // DebouncingOnClickListener ignores taps that come right after one it has just handled, so a
    // fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lbCountryCode, "field 'sbCountryCode' and method 'onClick'");
    target.sbCountryCode = Utils.castView(view, R.id.lbCountryCode, "field 'sbCountryCode'", ScaleImageLoadingButton.class);
    countryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tvChangeLanguage, "field 'tvChangeLanguage' and method 'onClick'");
    target.tvChangeLanguage = Utils.castView(view, R.id.tvChangeLanguage, "field 'tvChangeLanguage'", TextView.class);
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edtEmail, "field 'edtEmail'", EditText.class);
    target.llInputEmail = Utils.findRequiredViewAsType(source, R.id.llInputEmail, "field 'llInputEmail'", LinearLayout.class);
    // These two views have no field and are bound only for clicks, so they are kept just to be
    // unhooked in unbind.
    view = Utils.findRequiredView(source, R.id.tvLoginByWX, "method 'onClick'");
    wxLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLoginByQQ, "method 'onClick'");
    qqLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginCheckActivity target = this.target;
    // A second unbind throws instead of doing nothing, because target was set to null on the first
    // call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvBottomText = null;
    target.edtPhoneNum = null;
    target.lbSubmit = null;
    target.sbCountryCode = null;
    target.checkbox = null;
    target.tvChangeLanguage = null;
    target.edtEmail = null;
    target.llInputEmail = null;

    // Removing the listeners lets go of the listener objects that refer to the activity, and
    // clearing the fields drops the views.
    submitView.setOnClickListener(null);
    submitView = null;
    countryCodeView.setOnClickListener(null);
    countryCodeView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    wxLoginView.setOnClickListener(null);
    wxLoginView = null;
    qqLoginView.setOnClickListener(null);
    qqLoginView = null;
  }
}
