/*
 * An ImageView that measures itself from a ratio. A ratio of 0 measures as usual. A positive ratio
 * is width over height, and the exact dimension sets the other one. A negative ratio takes a size
 * in millimetres from widthMm or heightMm, converts it through AutoSizeUtils and derives the other
 * side from the drawable's own aspect ratio. The ratio comes from XML attributes or from setRatio
 * and setAspectRatio.
 */
package com.syraro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.syraro.android.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 图片按规定比例显示
 */
public class RatioImageView extends AppCompatImageView {

  private static final String TAG = RatioImageView.class.getSimpleName();

  /**
   * 0 means plain measuring, a positive value is width divided by height, -1 means the width comes
   * from widthMm, and any other negative value means the height comes from heightMm.
   */
  private float ratio;
  private int widthMm;
  private int heightMm;

  public RatioImageView(Context context) {
    this(context, null);
  }

  /**
   * 设置图片显示比例
   *
   * @param xRatio 宽
   * @param yRatio 高
   */
  public void setAspectRatio(float xRatio, @FloatRange(from = 0.1) float yRatio) {
    // For example, 16 and 9 give a ratio of about 1.78.
    setRatio(xRatio / yRatio);
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int w = getPaddingStart() + getPaddingEnd();
    int h = getPaddingTop() + getPaddingBottom();
    // Content sizes with the padding removed; the padding is added back when the specs are
    // rebuilt.
    int width = MeasureSpec.getSize(widthMeasureSpec) - w;
    int height = MeasureSpec.getSize(heightMeasureSpec) - h;

    if (ratio == 0 || (ratio < 0 && getDrawable() == null)) {
      // Until a drawable is set, a negative mode measures normally.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else if (ratio < 0) {
      // For example, a 200x100 drawable gives 2.0.
      double drawableRatio =
          (1.0 * getDrawable().getIntrinsicWidth()) / getDrawable().getIntrinsicHeight();
      if (ratio == -1) {
        // For example, if widthMm converts to 300 px and the drawable ratio is 2.0, the height is
        // 150 plus the vertical padding.
        height =
            (int)
                    (AutoSizeUtils.mm2px(getContext(), widthMm) / drawableRatio)
                + h;
      } else {
        width =
            (int)
                    (AutoSizeUtils.mm2px(getContext(), heightMm) * drawableRatio)
                + w;
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // super.onMeasure is called first, and this call then replaces the size it measured.
      setMeasuredDimension(ratio == -1 ? width + w : width, ratio == -1 ? height : height + h);
    } else {
      // An exact width wins over an exact height. For example, a content width of 300 with a ratio
      // of 1.5 gives a height of 200 plus padding, and the + 0.5f rounds to the nearest pixel. If
      // neither side is exact, both specs pass through unchanged.
      if (widthMode == MeasureSpec.EXACTLY) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio + 0.5f) + h,
            MeasureSpec.EXACTLY);
      } else if (heightMode == MeasureSpec.EXACTLY) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio + 0.5f) + w,
            MeasureSpec.EXACTLY);
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Takes the same values as the riv_ratio attribute, so 0 switches back to plain measuring.
   */
  public void setRatio(float ratio) {
    this.ratio = ratio;
    invalidate();
  }

  public RatioImageView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // riv_ratio is read first; the width and height pair below is used only when riv_ratio is 0 or
    // missing.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyleAttr, 0);
    ratio = ta.getFloat(R.styleable.RatioImageView_riv_ratio, 0);
    widthMm = ta.getInt(R.styleable.RatioImageView_riv_widthMm, 0);
    heightMm = ta.getInt(R.styleable.RatioImageView_riv_heightMm, 0);
    // The fallback ratio is riv_ratioWidth over riv_ratioHeight. The default of 1 avoids dividing
    // by zero, and a missing riv_ratioWidth keeps the ratio at 0.
    if (ratio == 0) {
      ratio = ta.getFloat(R.styleable.RatioImageView_riv_ratioWidth, 0) / ta.getFloat(R.styleable.RatioImageView_riv_ratioHeight, 1);
    }
    ta.recycle();
  }

}
