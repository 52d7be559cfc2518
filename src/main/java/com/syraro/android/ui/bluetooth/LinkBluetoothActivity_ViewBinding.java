/*
 * Connects LinkBluetoothActivity's layout to its fields and clicks. The constructor looks up 28
 * views into the activity's fields and puts a click listener on 9 views. Each listener calls
 * target.onViewClicked with the clicked view, so the activity tells them apart by id. Eight of the
 * clickable views are also fields, while ivStart is only clickable. Each clickable view is also
 * kept in a private field here so unbind can remove its listener after clearing the activity's
 * fields and target. unbind may run only once per binding.
 */
package com.syraro.android.ui.bluetooth;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.ScaleImage;
import com.syraro.android.views.ScaleImageLoadingButton;

public class LinkBluetoothActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private LinkBluetoothActivity target;

  /**
   * The view fields below hold only the views that got a listener, one per view, and exist for
   * unbind.
   */
  private View viewIvBack;

  private View viewTvTitle;

  private View viewIvRightAction;

  private View viewRlReportLog;

  private View viewRlLinkService;

  private View viewIvNuLinkBle;

  private View viewIvInstruction;

  private View viewIvStartRemoteControl;

  private View viewIvStart;

  @UiThread
  public LinkBluetoothActivity_ViewBinding(LinkBluetoothActivity target) {
    // Looks views up under the activity window's decor view, which covers the whole visible
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LinkBluetoothActivity_ViewBinding(final LinkBluetoothActivity target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and clickable is found once and then cast to the field's type,
    // so the same object gets the listener. The description text is what Butter Knife reports if
    // the id is missing or the view has another type.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing p0 lets one handler serve all nine views by checking the clicked view's id.
        target.onViewClicked(p0);
      }
    });

    // The title text is clickable too and goes to the same handler.
    view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    viewTvTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.ivRightAction, "field 'ivRightAction' and method 'onViewClicked'");
    target.ivRightAction = Utils.castView(view, R.id.ivRightAction, "field 'ivRightAction'", ImageView.class);
    viewIvRightAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    // From here through tvNotFound the views are fields only, with no listener, each found and
    // cast in one call.
    target.ivSearchText = Utils.findRequiredViewAsType(source, R.id.ivSearchText, "field 'ivSearchText'", TextView.class);
    target.ivAnimWave = Utils.findRequiredViewAsType(source, R.id.ivAnimWave, "field 'ivAnimWave'", ImageView.class);
    target.ivCenterRed = Utils.findRequiredViewAsType(source, R.id.ivCenterRed, "field 'ivCenterRed'", ImageView.class);
    target.ivImage1 = Utils.findRequiredViewAsType(source, R.id.ivImage1, "field 'ivImage1'", ImageView.class);
    target.ivImage2 = Utils.findRequiredViewAsType(source, R.id.ivImage2, "field 'ivImage2'", ImageView.class);
    target.ivImage3 = Utils.findRequiredViewAsType(source, R.id.ivImage3, "field 'ivImage3'", ImageView.class);
    target.ivSearchTextMore = Utils.findRequiredViewAsType(source, R.id.ivSearchTextMore, "field 'ivSearchTextMore'", TextView.class);
    target.rlNotFound = Utils.findRequiredViewAsType(source, R.id.rlNotFound, "field 'rlNotFound'", RelativeLayout.class);
    target.rlSearchLayout = Utils.findRequiredViewAsType(source, R.id.rlSearchLayout, "field 'rlSearchLayout'", RelativeLayout.class);
    target.tvNotFound = Utils.findRequiredViewAsType(source, R.id.tvNotFound, "field 'tvNotFound'", TextView.class);
    // ScaleImageLoadingButton is a project view class; the cast fails if the layout holds another
    // view type under this id.
    view = Utils.findRequiredView(source, R.id.rlReportLog, "field 'rlReportLog' and method 'onViewClicked'");
    target.rlReportLog = Utils.castView(view, R.id.rlReportLog, "field 'rlReportLog'", ScaleImageLoadingButton.class);
    viewRlReportLog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.rlLinkService, "field 'rlLinkService' and method 'onViewClicked'");
    target.rlLinkService = Utils.castView(view, R.id.rlLinkService, "field 'rlLinkService'", ScaleImageLoadingButton.class);
    viewRlLinkService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    // Seven more field-only views, from llBottom to ivBatteryKuang.
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", LinearLayout.class);
    target.rlConnectLayout = Utils.findRequiredViewAsType(source, R.id.rlConnectLayout, "field 'rlConnectLayout'", RelativeLayout.class);
    target.ivLinkSuccessDeviceImage = Utils.findRequiredViewAsType(source, R.id.ivLinkSuccessDeviceImage, "field 'ivLinkSuccessDeviceImage'", ImageView.class);
    target.ivBlueFindList = Utils.findRequiredViewAsType(source, R.id.ivBlueFindList, "field 'ivBlueFindList'", ImageView.class);
    target.rlBattery = Utils.findRequiredViewAsType(source, R.id.rlBattery, "field 'rlBattery'", RelativeLayout.class);
    target.llBatteryLayout = Utils.findRequiredViewAsType(source, R.id.llBatteryLayout, "field 'llBatteryLayout'", LinearLayout.class);
    target.ivBatteryKuang = Utils.findRequiredViewAsType(source, R.id.ivBatteryKuang, "field 'ivBatteryKuang'", ImageView.class);
    // ivNuLinkBle, ivInstruction and ivStartRemoteControl follow the same find, cast and listen
    // pattern.
    view = Utils.findRequiredView(source, R.id.ivNuLinkBle, "field 'ivNuLinkBle' and method 'onViewClicked'");
    target.ivNuLinkBle = Utils.castView(view, R.id.ivNuLinkBle, "field 'ivNuLinkBle'", ImageView.class);
    viewIvNuLinkBle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.ivInstruction, "field 'ivInstruction' and method 'onViewClicked'");
    target.ivInstruction = Utils.castView(view, R.id.ivInstruction, "field 'ivInstruction'", ImageView.class);
    viewIvInstruction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.ivStartRemoteControl, "field 'ivStartRemoteControl' and method 'onViewClicked'");
    target.ivStartRemoteControl = Utils.castView(view, R.id.ivStartRemoteControl, "field 'ivStartRemoteControl'", ImageView.class);
    viewIvStartRemoteControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    // Last field-only views; scaleLayout is cast to the project's ScaleImage type.
    target.deviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.deviceRecyclerView, "field 'deviceRecyclerView'", RecyclerView.class);
    target.scaleLayout = Utils.findRequiredViewAsType(source, R.id.scaleLayout, "field 'scaleLayout'", ScaleImage.class);
    target.rlTopM = Utils.findRequiredViewAsType(source, R.id.rlTopM, "field 'rlTopM'", RelativeLayout.class);

    // ivStart is not a field of the activity, so the reference kept here is the only way unbind
    // can reach it.
    view = Utils.findRequiredView(source, R.id.ivStart, "method 'onViewClicked'");
    this.viewIvStart = view;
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
    // Reads target into a local before clearing it, so the activity's fields can still be nulled
    // afterwards.
    LinkBluetoothActivity target = this.target;
    // A second call finds target null and throws instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all 28 field references so the activity no longer holds views from this layout.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRightAction = null;
    target.ivSearchText = null;
    target.ivAnimWave = null;
    target.ivCenterRed = null;
    target.ivImage1 = null;
    target.ivImage2 = null;
    target.ivImage3 = null;
    target.ivSearchTextMore = null;
    target.rlNotFound = null;
    target.rlSearchLayout = null;
    target.tvNotFound = null;
    target.rlReportLog = null;
    target.rlLinkService = null;
    target.llBottom = null;
    target.rlConnectLayout = null;
    target.ivLinkSuccessDeviceImage = null;
    target.ivBlueFindList = null;
    target.rlBattery = null;
    target.llBatteryLayout = null;
    target.ivBatteryKuang = null;
    target.ivNuLinkBle = null;
    target.ivInstruction = null;
    target.ivStartRemoteControl = null;
    target.deviceRecyclerView = null;
    target.scaleLayout = null;
    target.rlTopM = null;

    // Removes each of the nine listeners; every anonymous listener captured target, so clearing
    // them drops that reference to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;

    viewTvTitle.setOnClickListener(null);
    viewTvTitle = null;

    viewIvRightAction.setOnClickListener(null);
    viewIvRightAction = null;

    viewRlReportLog.setOnClickListener(null);
    viewRlReportLog = null;

    viewRlLinkService.setOnClickListener(null);
    viewRlLinkService = null;

    viewIvNuLinkBle.setOnClickListener(null);
    viewIvNuLinkBle = null;

    viewIvInstruction.setOnClickListener(null);
    viewIvInstruction = null;

    viewIvStartRemoteControl.setOnClickListener(null);
    viewIvStartRemoteControl = null;

    // ivStart is detached here as well, even though the activity never had a field for it.
    viewIvStart.setOnClickListener(null);
    viewIvStart = null;
  }
}
