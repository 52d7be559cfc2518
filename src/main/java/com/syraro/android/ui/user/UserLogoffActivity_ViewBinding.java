/*
 * Binds UserLogoffActivity's ten view fields from its layout and sends clicks on five views to its
 * onClick, which switches on the view id. The constructors look up each id under the source view
 * (by default the window's decor view), cast it and attach a debouncing listener. Views that carry
 * a listener are also kept here for unbind, which nulls the activity's fields, detaches every
 * listener and throws if called a second time.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.PassWordLayout;

public class UserLogoffActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value means the bindings were already cleared.
   */
  private UserLogoffActivity target;

  private View ivBackView;

  private View tvSendMsgTimeView;

  private View tvSendLogoffView;

  /**
   * The activity keeps no field for this view; this reference exists only so unbind can detach its
   * listener.
   */
  private View tvOtherTypeView;

  private View tvSendLogoffCodeView;

  @UiThread
  public UserLogoffActivity_ViewBinding(UserLogoffActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserLogoffActivity_ViewBinding(final UserLogoffActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is missing, so a layout mismatch
    // fails during binding.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.llFirstPage = Utils.findRequiredViewAsType(source, R.id.llFirstPage, "field 'llFirstPage'", LinearLayout.class);
    target.llSMSPage = Utils.findRequiredViewAsType(source, R.id.llSMSPage, "field 'llSMSPage'", LinearLayout.class);
    target.tvUserText = Utils.findRequiredViewAsType(source, R.id.tvUserText, "field 'tvUserText'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.codeLayout = Utils.findRequiredViewAsType(source, R.id.codeLayout, "field 'codeLayout'", PassWordLayout.class);
    target.tvSendMsgOk = Utils.findRequiredViewAsType(source, R.id.tvSendMsgOk, "field 'tvSendMsgOk'", TextView.class);
    // The activity toggles this view's enabled state, and a disabled view does not deliver clicks,
    // so resend taps reach onClick only while it is enabled.
    view = Utils.findRequiredView(source, R.id.tvSendMsgTime, "field 'tvSendMsgTime' and method 'onClick'");
    target.tvSendMsgTime = Utils.castView(view, R.id.tvSendMsgTime, "field 'tvSendMsgTime'", TextView.class);
    tvSendMsgTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Its click is delivered only after the activity enables it for a 4-character code.
    view = Utils.findRequiredView(source, R.id.tvSendLogoff, "field 'tvSendLogoff' and method 'onClick'");
    target.tvSendLogoff = Utils.castView(view, R.id.tvSendLogoff, "field 'tvSendLogoff'", TextView.class);
    tvSendLogoffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOtherType, "method 'onClick'");
    tvOtherTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The first page's send-code button is bound only for clicks; the agreement check happens in
    // the activity's onClick.
    view = Utils.findRequiredView(source, R.id.tvSendLogoffCode, "method 'onClick'");
    tvSendLogoffCodeView = view;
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
    // A local copy lets the target's fields be cleared after this.target is nulled.
    UserLogoffActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.llFirstPage = null;
    target.llSMSPage = null;
    target.tvUserText = null;
    target.checkbox = null;
    target.codeLayout = null;
    target.tvSendMsgOk = null;
    target.tvSendMsgTime = null;
    target.tvSendLogoff = null;

    // Detaching listeners releases the anonymous classes that captured target.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvSendMsgTimeView.setOnClickListener(null);
    tvSendMsgTimeView = null;
    tvSendLogoffView.setOnClickListener(null);
    tvSendLogoffView = null;
    tvOtherTypeView.setOnClickListener(null);
    tvOtherTypeView = null;
    tvSendLogoffCodeView.setOnClickListener(null);
    tvSendLogoffCodeView = null;
  }
}
