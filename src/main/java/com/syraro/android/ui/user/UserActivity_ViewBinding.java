/*
 * Binds UserActivity's layout views into its fields and sends clicks on nine views to the one
 * onViewClicked handler, which must tell them apart by view id. The one-argument constructor
 * searches the window's decor view. The two-argument constructor looks up each id under source,
 * casts it to the field's type, stores it in the activity and attaches a debouncing click
 * listener. Views that carry a listener are also kept here so unbind can detach them. unbind may
 * run only once: it nulls the activity's fields and listeners, and a second call throws.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.ScaleImageView;

public class UserActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind detects that it
   * already ran.
   */
  private UserActivity target;

  /**
   * Kept only so unbind can remove the click listener that was attached to this view.
   */
  private View ivBackView;

  private View ivRightActionView;

  private View ivAvatarView;

  private View ivLabView;

  /**
   * The activity has no field for this view, so this reference is the only way unbind can reach
   * its listener.
   */
  private View vDeviceView;

  private View ivChengjiuView;

  private View ivRecordView;

  private View llUserView;

  private View llDeviceView;

  @UiThread
  public UserActivity_ViewBinding(UserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserActivity_ViewBinding(final UserActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception that findRequiredView throws when the id is
    // missing from the layout, so a missing view fails here at bind time and not later on a click.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    // castView checks the view against ImageView and throws with the same kind of message if the
    // layout declares an incompatible type.
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // A DebouncingOnClickListener drops taps that arrive before the main thread has handled the
    // previous one, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivRightAction, "field 'ivRightAction' and method 'onViewClicked'");
    target.ivRightAction = Utils.castView(view, R.id.ivRightAction, "field 'ivRightAction'", ImageView.class);
    ivRightActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tvNickname, "field 'tvNickname'", TextView.class);
    target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tvUserId, "field 'tvUserId'", TextView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tvBirthday, "field 'tvBirthday'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onViewClicked'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tvDeviceName, "field 'tvDeviceName'", TextView.class);
    // The field name and the layout id differ here, so renaming either one must keep this pairing.
    target.tvDeviceCode = Utils.findRequiredViewAsType(source, R.id.tvDeviceId, "field 'tvDeviceCode'", TextView.class);
    target.tvUseTime = Utils.findRequiredViewAsType(source, R.id.tvUseTime, "field 'tvUseTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivLab, "field 'ivLab' and method 'onViewClicked'");
    // The layout must declare ScaleImageView for this id, or the cast fails during binding.
    target.ivLab = Utils.castView(view, R.id.ivLab, "field 'ivLab'", ScaleImageView.class);
    ivLabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivDeviceImage = Utils.findRequiredViewAsType(source, R.id.ivDeviceImage, "field 'ivDeviceImage'", ImageView.class);
    target.flMiddle = Utils.findRequiredViewAsType(source, R.id.flMiddle, "field 'flMiddle'", FrameLayout.class);
    // Bound only for clicks; the description names no field because the activity keeps none for
    // this view.
    view = Utils.findRequiredView(source, R.id.vDevice, "method 'onViewClicked'");
    vDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivChengjiu, "method 'onViewClicked'");
    ivChengjiuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRecord, "method 'onViewClicked'");
    ivRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llUser, "method 'onViewClicked'");
    llUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llDevice, "method 'onViewClicked'");
    llDeviceView = view;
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
    // The target is copied to a local before the field is nulled, so its fields can still be
    // cleared below.
    UserActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRightAction = null;
    target.tvNickname = null;
    target.tvUserId = null;
    target.tvBirthday = null;
    target.ivAvatar = null;
    target.tvDeviceName = null;
    target.tvDeviceCode = null;
    target.tvUseTime = null;
    target.ivLab = null;
    target.ivDeviceImage = null;
    target.flMiddle = null;

    // Removing each listener drops the anonymous class that captured target, so a view that
    // outlives the activity no longer holds it.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivRightActionView.setOnClickListener(null);
    ivRightActionView = null;
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    ivLabView.setOnClickListener(null);
    ivLabView = null;
    vDeviceView.setOnClickListener(null);
    vDeviceView = null;
    ivChengjiuView.setOnClickListener(null);
    ivChengjiuView = null;
    ivRecordView.setOnClickListener(null);
    ivRecordView = null;
    llUserView.setOnClickListener(null);
    llUserView = null;
    llDeviceView.setOnClickListener(null);
    llDeviceView = null;
  }
}
