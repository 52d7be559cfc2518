/*
 * An ImageView that shrinks to pressedScale when pressed and animates back to full size on release
 * or cancel, each over animDuration. The constructor makes it clickable so the whole gesture
 * reaches onTouchEvent.
 */
package com.syraro.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScaleImageView extends ImageView {


  public ScaleImageView(@NonNull Context context) {
    this(context, null);
  }


  /**
   * 缩小效果时宽部的缩放缩放比例，0-1之间，越小缩得越大
   */
  float pressedScale = 0.6F;
  /**
   * 动画时长
   */
  long animDuration = 200;


  @Override
  public boolean onTouchEvent(MotionEvent event) {

      // For example, a press scales the view to 0.6 over 200 ms, and release or cancel brings it
      // back to 1.0.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(animDuration).start();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          animate().scaleX(1.0F).scaleY(1.0F).setDuration(animDuration).start();
          break;
      }
    // super handles clicks and decides whether later events of the gesture arrive.
    return super.onTouchEvent(event);
  }


  public ScaleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public ScaleImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public ScaleImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    // When clickable, super.onTouchEvent accepts ACTION_DOWN, so ACTION_UP or ACTION_CANCEL also
    // arrives and the view scales back.
    setClickable(true);
  }


}
