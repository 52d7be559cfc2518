// Stand-in for KProgressHUD (com.kaopiz.kprogresshud): a small dialog with a turning spinner.
package com.kaopiz.kprogresshud;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class KProgressHUD {

    /**
     * KProgressHUD also has pie, annular and bar styles, but only this one exists here.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final ImageView spinner;
    private final ObjectAnimator spin;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner = new ImageView(context);
        spinner.setImageResource(android.R.drawable.ic_popup_sync);
        dialog.setContentView(spinner);
        // Here the window is transparent and shows a system icon, while KProgressHUD draws its own
        // spinner on a dark rounded box.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spin = ObjectAnimator.ofFloat(spinner, "rotation", 0f, 360f);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setDuration(1000);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the indeterminate spinner is drawn. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** One turn takes 1000 / speed ms. */
    public KProgressHUD setAnimationSpeed(int speed) {
        spin.setDuration(1000L / Math.max(1, speed));
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
            spin.start();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            spin.cancel();
            dialog.dismiss();
        }
    }
}
