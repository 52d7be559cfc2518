package com.syraro.android.views.center;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Spacing is applied as margins on the item layout params; outRect is left to the superclass.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int innerSpacing = 0;
    private int edgeMargin;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A value of 0 means not computed yet. It needs a Context, which the first item view
        // supplies.
        if (edgeMargin == 0) {
            edgeMargin = AutoSizeUtils.mm2px(view.getContext(), 148.5f);
        }

        int index = parent.getChildAdapterPosition(view);
        // A single item is both first and last, so it gets the edge margin on both sides.
        int lastIndex = parent.getAdapter().getItemCount() - 1;

        // first and last items get the edge margin on their outer side
        int left = index == 0 ? edgeMargin : innerSpacing;
        int right = index == lastIndex ? edgeMargin : innerSpacing;

        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) view.getLayoutParams();
        params.setMargins(left, innerSpacing, right, innerSpacing);
        view.setLayoutParams(params);

        super.getItemOffsets(outRect, view, parent, state);
    }
}
