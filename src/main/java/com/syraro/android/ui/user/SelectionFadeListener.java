/*
 * When a row's selection animation ends, sets that row back to half opacity if it is no longer the
 * selected row. It reads the position, layout and activity held by its TipClickListener.
 */
package com.syraro.android.ui.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SelectionFadeListener extends AnimatorListenerAdapter {

    final TipClickListener tipClickListener;

    SelectionFadeListener(TipClickListener tipClickListener) {
        this.tipClickListener = tipClickListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // position is 0-based and selectedIndex is 1-based; if row 0 is tapped and then row 2
        // before the first animation ends, selectedIndex is 3, 0+1≠3, so row 0 is dimmed.
        if (tipClickListener.position + 1 != tipClickListener.activity.selectedIndex) {
            View targetView = tipClickListener.layout.getChildAt(tipClickListener.position);
            targetView.setAlpha(0.5f);
        }
    }
}
