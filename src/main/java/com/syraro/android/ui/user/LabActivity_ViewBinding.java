/*
 * Butter Knife binder that fills LabActivity's view fields from a root view and sends clicks on
 * send, service and back to onViewClicked through debouncing listeners. It keeps the clicked views
 * so that unbind can remove their listeners. unbind runs once, clearing the activity's fields and
 * its own references, and a second call throws.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.ScaleImageLoadingButton;

public class LabActivity_ViewBinding implements Unbinder {
  private LabActivity target;

  private View viewLinkService;

  private View viewSendMsg;

  private View viewBack;

  @UiThread
  public LabActivity_ViewBinding(LabActivity target) {
    // Uses the activity window's decor view as the root to search for views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LabActivity_ViewBinding(final LabActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not of the given type; the quoted text names the
    // field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Fetched as a plain View first because it is both a field and a click source.
    view = Utils.findRequiredView(source, R.id.tvSendMsg, "field 'tvSendMsg' and method 'onViewClicked'");
    target.tvSendMsg = Utils.castView(view, R.id.tvSendMsg, "field 'tvSendMsg'", TextView.class);
    viewSendMsg = view;
    // The debouncing listener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLinkService, "field 'tvLinkService' and method 'onViewClicked'");
    target.tvLinkService = Utils.castView(view, R.id.tvLinkService, "field 'tvLinkService'", ScaleImageLoadingButton.class);
    viewLinkService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Back is bound only for its click, so it has no field on the activity.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    viewBack = view;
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
    LabActivity target = this.target;
    // Guards against a second unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.recyclerView = null;
    target.tvSendMsg = null;
    target.tvLinkService = null;

    // Listeners are removed before the views are dropped so they no longer call into the activity.
    viewSendMsg.setOnClickListener(null);
    viewSendMsg = null;
    viewLinkService.setOnClickListener(null);
    viewLinkService = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
