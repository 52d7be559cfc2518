/*
 * Connects InvitationActivity's fields to the views in its layout and routes clicks to the
 * activity. The constructor looks up each required id under the source view, casts it and stores
 * it in the target. Four views get debounced click listeners that all call target.onViewClicked,
 * and those views are kept so unbind() can detach the listeners later. unbind() works once: it
 * clears the target's fields and listeners, and a second call throws.
 */
package com.syraro.android.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.ScaleImageLoadingButton;

public class InvitationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which uses that null as its sign that the bindings are already
   * cleared.
   */
  private InvitationActivity target;

  /**
   * The clickable views are held here so their listeners can be removed after the target's fields
   * are cleared.
   */
  private View viewSbTextInput;

  private View viewSbCopy;

  private View viewIvGuide;

  /**
   * ivClose has no field on the target, so this is the only reference to it.
   */
  private View viewIvClose;

  @UiThread
  public InvitationActivity_ViewBinding(InvitationActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationActivity_ViewBinding(final InvitationActivity target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
    target.tvInvitationCode = Utils.findRequiredViewAsType(source, R.id.tvInvitationCode, "field 'tvInvitationCode'", TextView.class);
    // The quoted description is used only in the error message if the id is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.sbTextInput, "field 'sbTextInput' and method 'onViewClicked'");
    target.sbTextInput = Utils.castView(view, R.id.sbTextInput, "field 'sbTextInput'", ScaleImageLoadingButton.class);
    viewSbTextInput = view;
    // The debouncing listener ignores rapid repeated taps, so a quick double tap does not trigger
    // the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls this same method and passes itself, so the activity can tell
        // the buttons apart only by the view it receives.
        target.onViewClicked(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.invitationCodeLayout = Utils.findRequiredViewAsType(source, R.id.invitationCodeLayout, "field 'invitationCodeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.sbCopy, "field 'sbCopy' and method 'onViewClicked'");
    target.sbCopy = Utils.castView(view, R.id.sbCopy, "field 'sbCopy'", ScaleImageLoadingButton.class);
    viewSbCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.inputCodeLayout = Utils.findRequiredViewAsType(source, R.id.inputCodeLayout, "field 'inputCodeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ivGuide, "field 'ivGuide' and method 'onViewClicked'");
    target.ivGuide = Utils.castView(view, R.id.ivGuide, "field 'ivGuide'", ImageView.class);
    viewIvGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.linkLayoutHeader = Utils.findRequiredViewAsType(source, R.id.linkLayoutHeader, "field 'linkLayoutHeader'", LinearLayout.class);
    // Looked up only to attach the click listener and is never assigned to the target.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onViewClicked'");
    viewIvClose = view;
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
    // target is copied to a local first, because the field is cleared before the views are
    // released.
    InvitationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvUsername = null;
    target.tvInvitationCode = null;
    target.sbTextInput = null;
    target.recyclerView = null;
    target.invitationCodeLayout = null;
    target.sbCopy = null;
    target.inputCodeLayout = null;
    target.ivGuide = null;
    target.linkLayoutHeader = null;

    // The listeners capture target, so detaching them here stops the views from keeping the
    // activity alive.
    viewSbTextInput.setOnClickListener(null);
    viewSbTextInput = null;
    viewSbCopy.setOnClickListener(null);
    viewSbCopy = null;
    viewIvGuide.setOnClickListener(null);
    viewIvGuide = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
