/*
 * Connects RegisterSmsActivity's annotated fields to views in its layout and sends clicks on the
 * resend, Next and back views to onViewClicked. The one-argument constructor looks views up from
 * the window's decor view. unbind clears the fields and removes the click listeners, and it may
 * run only once.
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
import com.syraro.android.views.PassWordLayout;
import com.syraro.android.views.ScaleImageLoadingButton;

public class RegisterSmsActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind call is detected.
   */
  private RegisterSmsActivity target;

  /**
   * Kept so unbind can remove the back view's listener, since the activity has no field for that
   * view.
   */
  private View ivBackView;

  private View btnResendSmsView;

  private View btnNextView;

  @UiThread
  public RegisterSmsActivity_ViewBinding(RegisterSmsActivity target) {
    // Uses the whole window's decor view as the lookup root, so every id must appear in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterSmsActivity_ViewBinding(final RegisterSmsActivity target, View source) {
    this.target = target;

    View view;
    target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tvPhoneNum, "field 'tvPhoneNum'", TextView.class);
    // A required lookup fails with an error naming both this field and the click method if the
    // layout lacks the id.
    view = Utils.findRequiredView(source, R.id.btnResendSms, "field 'btnResendSms' and method 'onViewClicked'");
    target.btnResendSms = Utils.castView(view, R.id.btnResendSms, "field 'btnResendSms'", ScaleImageLoadingButton.class);
    btnResendSmsView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a fast double tap does not start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", ScaleImageLoadingButton.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.passWordLayout = Utils.findRequiredViewAsType(source, R.id.pswLayout, "field 'passWordLayout'", PassWordLayout.class);
    target.tvSmsMsg = Utils.findRequiredViewAsType(source, R.id.tvSmsMsg, "field 'tvSmsMsg'", TextView.class);
    target.tvIsSendCodeBy = Utils.findRequiredViewAsType(source, R.id.tvIsSendCodeBy, "field 'tvIsSendCodeBy'", TextView.class);
    // The back view is looked up only to attach the click handler; nothing is assigned to the
    // activity.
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
    RegisterSmsActivity target = this.target;
    // A second call throws instead of clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPhoneNum = null;
    target.btnResendSms = null;
    target.btnNext = null;
    target.passWordLayout = null;
    target.tvSmsMsg = null;
    target.tvIsSendCodeBy = null;

    // Listeners are removed so the views no longer hold a reference to the activity after unbind.
    btnResendSmsView.setOnClickListener(null);
    btnResendSmsView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
