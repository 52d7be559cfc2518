/*
 * Wires InstructionActivity's views: it looks up tvTitle and recyclerView into the activity's
 * fields and sends back-button clicks to onClick. unbind reverses all of it. The binding keeps the
 * back view only so unbind can remove its listener.
 */
package com.syraro.android.ui.bluetooth;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;

public class InstructionActivity_ViewBinding implements Unbinder {
  private InstructionActivity target;

  private View viewIvBack;

  @UiThread
  public InstructionActivity_ViewBinding(InstructionActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstructionActivity_ViewBinding(final InstructionActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    View view;
    // ivBack has no field in the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InstructionActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.recyclerView = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
