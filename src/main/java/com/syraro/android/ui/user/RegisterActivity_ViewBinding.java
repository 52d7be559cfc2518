/*
 * Connects RegisterActivity to its layout: looks up tvPhoneNum, edtPassword and btnRegister and
 * stores them in the activity's fields, and routes clicks on btnRegister and ivBack to
 * onViewClicked through DebouncingOnClickListener. The two clickable views are kept here so that
 * unbind can detach their listeners. unbind also clears the activity's view fields, and a second
 * call throws.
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

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewBtnRegister;

  private View viewIvBack;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the activity window's decor view as the root that all IDs are looked up in.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tvPhoneNum, "field 'tvPhoneNum'", TextView.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    // One lookup serves both the btnRegister field and its click listener, so the same view is
    // cast, stored and given the listener.
    view = Utils.findRequiredView(source, R.id.btnRegister, "field 'btnRegister' and method 'onViewClicked'");
    target.btnRegister = Utils.castView(view, R.id.btnRegister, "field 'btnRegister'", ScaleImageLoadingButton.class);
    viewBtnRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    viewIvBack = view;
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
    RegisterActivity target = this.target;
    // The first call nulls target, so calling unbind again throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPhoneNum = null;
    target.edtPassword = null;
    target.btnRegister = null;

    // Removing the listeners before dropping the view references stops any later click from
    // reaching the activity after unbinding.
    viewBtnRegister.setOnClickListener(null);
    viewBtnRegister = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
