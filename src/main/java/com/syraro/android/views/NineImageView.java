/*
 * Gives a vertical-or-horizontal linear layout a stretchable bubble background built at runtime
 * from a bitmap resource. Every constructor chains to the four-argument one, which installs a
 * default image through setBgImage, and callers can replace it later by calling setBgImage again.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syraro.android.R;
import com.syraro.android.utils.NinePatchBuilder;

public class NineImageView extends LinearLayout {
    public NineImageView(@NonNull Context context) {
        this(context, null);
    }

    public NineImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NineImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBgImage(R.mipmap.guide_bibble_bg);
    }

    public void setBgImage(int imageRes){
        // A resource id of zero means no image and leaves a transparent background.
        if(imageRes==0){
            setBackgroundColor(0);
        }else{
            // The decoded bitmap is given one fixed stretch setting per axis through
            // NinePatchBuilder and then converted into the drawable used as the background.
            setBackground(
                    new NinePatchBuilder(getResources(),BitmapFactory.decodeResource(getResources(), imageRes))
                            .stretchXFixed(110, 1)
                            .stretchYFixed(15, 8)
                            .toDrawable());
        }

    }
}
