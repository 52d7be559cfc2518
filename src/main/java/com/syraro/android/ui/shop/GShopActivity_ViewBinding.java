/*
 * Connects GShopActivity's bound fields and click handler to views under a root view. The
 * constructor looks up each id, checks its type and assigns the field. It also installs debouncing
 * click listeners on ivGoShop and ivBack that forward to onViewClicked. unbind reverses this once
 * by nulling the fields and removing the listeners.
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
import com.syraro.android.views.looppager.AutoPlayViewPager;

public class GShopActivity_ViewBinding implements Unbinder {
  private GShopActivity target;

  /**
   * Kept so unbind can detach the listeners it installed and drop the view references.
   */
  private View goShopView;
  private View backView;

  @UiThread
  public GShopActivity_ViewBinding(GShopActivity target) {
    // Searches the decor view, so the activity's content view must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GShopActivity_ViewBinding(final GShopActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if an id is missing from the layout or has the wrong view
    // type, so these ids must stay in activity_gg_shop.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // ivGoShop is both a bound field and a click target, so it is looked up once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.ivGoShop, "field 'ivGoShop' and method 'onViewClicked'");
    target.ivGoShop = Utils.castView(view, R.id.ivGoShop, "field 'ivGoShop'", ImageView.class);
    goShopView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has finished
    // dispatching, so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", AutoPlayViewPager.class);
    target.indicator1 = Utils.findRequiredViewAsType(source, R.id.indicator1, "field 'indicator1'", ImageView.class);
    target.indicator2 = Utils.findRequiredViewAsType(source, R.id.indicator2, "field 'indicator2'", ImageView.class);
    target.indicator3 = Utils.findRequiredViewAsType(source, R.id.indicator3, "field 'indicator3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    backView = view;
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
    GShopActivity target = this.target;
    // A null target marks the binding as already cleared, so a second unbind call throws instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivGoShop = null;
    target.viewPager = null;
    target.indicator1 = null;
    target.indicator2 = null;
    target.indicator3 = null;

    goShopView.setOnClickListener(null);
    goShopView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
