/*
 * A clickable FrameLayout whose background is a nine-patch drawable built at run time from a
 * bitmap resource. The resource comes from the sb_background attribute of the
 * ScaleImageLoadingButton styleable, with a mipmap as the default. setBgImage can later swap it
 * for another resource, using different centre settings, or clear it.
 */
package com.syraro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syraro.android.R;
import com.syraro.android.utils.NinePatchBuilder;

public class ScaleImage extends FrameLayout {


  public ScaleImage(@NonNull Context context) {
    this(context, null);
  }


  /**
   * The bitmap is wrapped by NinePatchBuilder so it stretches to fit the view; the centre values
   * differ from those used by setBgImage.
   */
  private void applyBackground(int drawableId) {
    Bitmap temp = BitmapFactory.decodeResource(getResources(), drawableId);
    NinePatchDrawable drawable = new NinePatchBuilder(getResources(), temp)
        .centerXFixed(120)
        .centerYFixed(1)
        .toDrawable();

    setBackground(drawable);
  }


  public void setBgImage(int drawableId) {
    // An id of 0 means no image, so the background becomes transparent.
    if (drawableId == 0) {
      setBackgroundColor(Color.TRANSPARENT);
    } else {
      Bitmap temp = BitmapFactory.decodeResource(getResources(), drawableId);
      NinePatchDrawable drawable = new NinePatchBuilder(getResources(), temp)
          .centerXFixed(200)
          .centerYFixed(200)
          .toDrawable();
      setBackground(drawable);
    }
  }

  public ScaleImage(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScaleImage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public ScaleImage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    // Reads the styleable declared for ScaleImageLoadingButton, so both views take the same
    // sb_background attribute.
    TypedArray ta = getContext().obtainStyledAttributes(attrs,
        R.styleable.ScaleImageLoadingButton, defStyleAttr, defStyleRes);
    int background = ta.getResourceId(R.styleable.ScaleImageLoadingButton_sb_background, R.mipmap.a_zhuce_xuankuang);
    ta.recycle();
    applyBackground(background);
    // Making the view clickable lets it take taps with no XML setting.
    setClickable(true);
  }
}
