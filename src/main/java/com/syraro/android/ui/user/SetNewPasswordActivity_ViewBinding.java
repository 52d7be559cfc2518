/*
 * Connects SetNewPasswordActivity's password field and set button to its layout and sends clicks
 * on the set and back views to onViewClicked. The one-argument constructor looks views up from the
 * window's decor view. unbind clears both fields and removes both listeners, and it throws if it
 * is called twice.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.ScaleImageLoadingButton;

public class SetNewPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which marks the binding as cleared.
   */
  private SetNewPasswordActivity target;

  private View slbSetView;

  /**
   * Kept only so unbind can remove the back view's listener; the activity has no field for that
   * view.
   */
  private View ivBackView;

  @UiThread
  public SetNewPasswordActivity_ViewBinding(SetNewPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetNewPasswordActivity_ViewBinding(final SetNewPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    // The lookup fails with an error naming the field and the method if the layout has no slbSet
    // view.
    view = Utils.findRequiredView(source, R.id.slbSet, "field 'slbSet' and method 'onViewClicked'");
    target.slbSet = Utils.castView(view, R.id.slbSet, "field 'slbSet'", ScaleImageLoadingButton.class);
    slbSetView = view;
    // The debouncing listener drops an extra tap that arrives before the previous one has been
    // handled, so one tap sends one reset request.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    SetNewPasswordActivity target = this.target;
    // Stops a repeated unbind from clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtPassword = null;
    target.slbSet = null;

    // Removing the listeners stops the views from holding the activity after unbind.
    slbSetView.setOnClickListener(null);
    slbSetView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
