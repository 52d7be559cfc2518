/*
 * Click handler for one option row in the feedback dialog. It records the row as the activity's
 * 1-based selectedIndex and dims every row to half opacity. It then scales the tapped row from
 * half size to full size and fades it to full opacity over 300 ms. A SelectionFadeListener dims
 * the row again when the animation ends if another row was chosen in the meantime.
 */
package com.syraro.android.ui.user;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;

class TipClickListener implements View.OnClickListener {
    final LabActivity activity;
    final int position;
    final LinearLayout layout;

    TipClickListener(LabActivity activity, int position, LinearLayout linearLayout) {
        this.activity = activity;
        this.position = position;
        this.layout = linearLayout;
    }

    @Override
    public void onClick(View view) {
        // Stored 1-based, so the first row gives selectedIndex 1 and 0 stays free to mean no
        // choice.
        activity.selectedIndex = position + 1;
        for (int j = 0; j < layout.getChildCount(); j++) {
            View child = layout.getChildAt(j);
            // The tapped row is dimmed too, so its alpha matches the animation's 0.5 start value.
            child.setAlpha(0.5f);
            if (j == position) {

                View targetView = layout.getChildAt(j);

                // Scale and alpha start at 0.5 and grow to 1 together on the tapped row only.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 0.5f, 1f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", 0.5f, 1f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0.5f, 1f);

                // 创建组合动画
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
                animatorSet.setDuration(300); // 设置动画持续时间
                animatorSet.start();

                // Re-dims this row when the animation ends unless it is still the selected one.
                animatorSet.addListener(new SelectionFadeListener(this));
            }
        }
    }
}
