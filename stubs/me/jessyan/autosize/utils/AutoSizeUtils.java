// Stand-in for AndroidAutoSize (me.jessyan.autosize): unit conversion for a design 375 units wide.
package me.jessyan.autosize.utils;

import android.content.Context;
import android.util.TypedValue;

public class AutoSizeUtils {

    /** Width of the design draft, in the app's mm unit. */
    private static final float DESIGN_WIDTH = 375f;

    /** mm of the 375-wide design to pixels of this screen: value * screen width / 375. */
    public static int mm2px(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }

    public static int dp2px(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
