/*
 * Connects MainActivity's fields to the views in its layout. The constructor looks up required ids
 * under the source view and assigns them to the target. Only ivMoonAndSun gets a debounced click
 * listener, which calls target.onViewClicked. unbind() clears every field and that listener, and
 * it throws if called twice.
 */
package com.syraro.android.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.syraro.android.R;
import com.syraro.android.views.ClickPathLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * ivMoonAndSun is the only view with a click listener, so it is the only one kept here for
   * unbind().
   */
  private View viewIvMoonAndSun;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the decor view, so setContentView must already have been called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivMoonAndSun, "field 'ivMoonAndSun' and method 'onViewClicked'");
    target.ivMoonAndSun = Utils.castView(view, R.id.ivMoonAndSun, "field 'ivMoonAndSun'", ImageView.class);
    viewIvMoonAndSun = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.laShop = Utils.findRequiredViewAsType(source, R.id.laShop, "field 'laShop'", LottieAnimationView.class);
    target.laBlueTool = Utils.findRequiredViewAsType(source, R.id.laBlueTool, "field 'laBlueTool'", LottieAnimationView.class);
    target.laMy = Utils.findRequiredViewAsType(source, R.id.laMy, "field 'laMy'", LottieAnimationView.class);
    target.laInvitation = Utils.findRequiredViewAsType(source, R.id.laInvitation, "field 'laInvitation'", LottieAnimationView.class);
    target.laStart = Utils.findRequiredViewAsType(source, R.id.laStart, "field 'laStart'", LottieAnimationView.class);
    target.bgAnim = Utils.findRequiredViewAsType(source, R.id.bgAnim, "field 'bgAnim'", LottieAnimationView.class);
    // Kept as a plain View with no cast, so any widget type with this id is accepted.
    target.vBlueTool = Utils.findRequiredView(source, R.id.vBlueTool, "field 'vBlueTool'");
    // The field name clickPathLayout differs from its id customClick, and the lookup uses the id.
    target.clickPathLayout = Utils.findRequiredViewAsType(source, R.id.customClick, "field 'clickPathLayout'", ClickPathLayout.class);
    target.guideView = Utils.findRequiredViewAsType(source, R.id.guideView, "field 'guideView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind() finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMoonAndSun = null;
    target.laShop = null;
    target.laBlueTool = null;
    target.laMy = null;
    target.laInvitation = null;
    target.laStart = null;
    target.bgAnim = null;
    target.vBlueTool = null;
    target.clickPathLayout = null;
    target.guideView = null;

    // Removing the listener stops the view from keeping a reference to the activity.
    viewIvMoonAndSun.setOnClickListener(null);
    viewIvMoonAndSun = null;
  }
}
