/*
 * Connects ShopActivity's eight bound view fields and its click handler to views under a root
 * view. The constructor looks up and type-checks each id, assigns the fields, and installs
 * debouncing click listeners on ivBack and ivGoShop that forward to onViewClicked. unbind clears
 * the fields and listeners and is allowed to run only once.
 */
package com.syraro.android.ui.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;

public class ShopActivity_ViewBinding implements Unbinder {
  private ShopActivity target;

  /**
   * Stored so unbind can remove the click listeners and release these views.
   */
  private View backView;
  private View goShopView;

  @UiThread
  public ShopActivity_ViewBinding(ShopActivity target) {
    // Looks up views in the decor view, so the activity's layout must already be inflated when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShopActivity_ViewBinding(final ShopActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from activity_shop_en or is not the expected type, so
    // all these ids must stay in that layout.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.ivLeftBall = Utils.findRequiredViewAsType(source, R.id.ivLeftBall, "field 'ivLeftBall'", ImageView.class);
    target.ivRightBall = Utils.findRequiredViewAsType(source, R.id.ivRightBall, "field 'ivRightBall'", ImageView.class);
    target.ivTopBall1 = Utils.findRequiredViewAsType(source, R.id.ivTopBall1, "field 'ivTopBall1'", ImageView.class);
    target.ivTopBall2 = Utils.findRequiredViewAsType(source, R.id.ivTopBall2, "field 'ivTopBall2'", ImageView.class);
    target.ivTopBall3 = Utils.findRequiredViewAsType(source, R.id.ivTopBall3, "field 'ivTopBall3'", ImageView.class);
    target.ivImage7 = Utils.findRequiredViewAsType(source, R.id.ivImage7, "field 'ivImage7'", ImageView.class);
    target.ivImage8 = Utils.findRequiredViewAsType(source, R.id.ivImage8, "field 'ivImage8'", ImageView.class);
    // ivBack has no field; it is looked up only to attach the click listener.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    backView = view;
    // The debouncing listener drops a click that comes before the previous one has finished
    // dispatching, so a quick double tap does not call finish or openShop twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ivGoShop is looked up here only for its click listener, since ShopActivity has no field for
    // it.
    view = Utils.findRequiredView(source, R.id.ivGoShop, "method 'onViewClicked'");
    goShopView = view;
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
    ShopActivity target = this.target;
    // A null target means unbind already ran, so a second call throws IllegalStateException
    // instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivLeftBall = null;
    target.ivRightBall = null;
    target.ivTopBall1 = null;
    target.ivTopBall2 = null;
    target.ivTopBall3 = null;
    target.ivImage7 = null;
    target.ivImage8 = null;

    backView.setOnClickListener(null);
    backView = null;
    goShopView.setOnClickListener(null);
    goShopView = null;
  }
}
