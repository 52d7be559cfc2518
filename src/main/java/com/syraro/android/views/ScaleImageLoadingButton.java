/*
 * A FrameLayout button whose content depends on sb_mode, read once in the constructor. Modes 1, 2,
 * 3 and 5 use a nine-patch background, and mode 6 uses a plain resource. Modes 2 to 6 add a label;
 * modes 3 and 6 also add a loader that showLabel and showLoading toggle against the label. Mode 6
 * puts an image to the left of its label. Modes 0, 2, 3 and 4 shrink while pressed. Methods that
 * use the label need a mode from 2 to 6, and showLabel and showLoading need mode 3 or 6.
 */
package com.syraro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syraro.android.R;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.NinePatchBuilder;
import com.syraro.android.utils.PrefsUtils;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ScaleImageLoadingButton extends FrameLayout {

  ImageView leftImage;
  TextView label;
  /**
   * Created only in modes 3 and 6.
   */
  WhirlLoadingView loadingView;
  /**
   * 缩小效果时宽部的缩放缩放比例，0-1之间，越小缩得越大
   */
  float pressedScale = 0.6F;

  /**
   * 该View不同的显示模式
   */
  int mode;
  /**
   * 动画时长
   */
  long animDuration = 200;


  public ScaleImageLoadingButton(@NonNull Context context) {
    this(context, null);
  }


  /**
   * Used by modes 1, 2, 3 and 5; it uses the same nine-patch centre settings as setBgImage.
   */
  private void applyBackground(int drawableId) {
    Bitmap temp = BitmapFactory.decodeResource(getResources(), drawableId);
    NinePatchDrawable drawable = new NinePatchBuilder(getResources(), temp)
        .centerXFixed(1)
        .centerYFixed(1)
        .toDrawable();
    setBackground(drawable);
  }

  /**
   * Used by mode 6; the resource is applied as it is, with no nine-patch conversion.
   */
  private void applyBackgroundResource(int drawableId) {
    setBackgroundResource(drawableId);
  }

  /**
   * A horizontal row with a 75 mm wide image and the label beside it.
   */
  private void addLeftImageLabel(@NonNull Context context, int textColor, float textSize, String text, int gravity) {
    LinearLayout parent = new LinearLayout(context);
    parent.setOrientation(LinearLayout.HORIZONTAL);
    parent.setGravity(Gravity.CENTER_VERTICAL);

    leftImage = new ImageView(context);
    LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(AutoSizeUtils.mm2px(getContext(), 75), ViewGroup.LayoutParams.WRAP_CONTENT);

    leftImage.setLayoutParams(leftParams);
    parent.addView(leftImage);
    // The default left image, which setLeftImage can replace.
    leftImage.setBackgroundResource(R.mipmap.v2_bikou_zuiba);

    label = new TextView(context);
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    labelParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    // The negative margin pulls the label 15 mm left so it overlaps the image.
    labelParams.leftMargin = AutoSizeUtils.mm2px(getContext(), -15);

    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    label.setLayoutParams(labelParams);
    label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    label.setTextColor(textColor);
    label.setText(text);


    parent.addView(label);
    addView(parent);


  }

  /**
   * 添加加载动画
   */
  private void addLoadingView(@NonNull Context context) {
    // A 21 mm square centred in the button; it is stopped here so it does not spin until
    // showLoading.
    loadingView = new WhirlLoadingView(context);
    int loadingWidth = AutoSizeUtils.mm2px(context, 21);

    LayoutParams params = new LayoutParams(loadingWidth, loadingWidth);
    params.gravity = Gravity.CENTER;
    loadingView.setLayoutParams(params);
    loadingView.stopAnimator();
    addView(loadingView);

  }

  /**
   * 添加一个文本
   */
  private void addLabel(@NonNull Context context, int textColor, float textSize, String text, int gravity) {
    label = new TextView(context);
    LayoutParams params = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    // Right gravity gets a 20 mm right margin with vertical centring, and any other gravity is
    // applied unchanged.
    if (gravity == Gravity.RIGHT) {
      params.rightMargin = AutoSizeUtils.mm2px(getContext(), 20);
      label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    } else {
      label.setGravity(gravity);
    }
    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    label.setLayoutParams(params);
    label.setTextColor(textColor);
    label.setText(text);

    //针对俄文的特殊处理
    if (CommonUtils.getMyLanguage().equals("ru-RU")) {
      // For the ru-RU locale, the font path is read from preferences, falling back to
      // R.string.font.
      String fontName = PrefsUtils.getString("FONT_PATH", getContext().getString(R.string.font));
      CalligraphyUtils.applyFontToTextView(context, label, fontName);
    }

    addView(label);
  }


  /**
   * Hides and stops the loader, so it needs a mode that created one (3 or 6).
   */
  public void showLabel() {

    label.setVisibility(VISIBLE);
    loadingView.setVisibility(GONE);
    loadingView.stopAnimator();
    invalidate();
  }

  public void showLoading() {
    label.setVisibility(GONE);
    loadingView.setVisibility(VISIBLE);
    // Restarts the loader's animation each time the loading state is shown.
    loadingView.restart();
    invalidate();
  }

  public String getText() {
    return label.getText().toString();
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Modes 1, 5 and 6 skip the shrink. For example, on a press in the other modes the view scales
    // to 0.6 over 200 ms, and on release or cancel it goes back to 1.0.
    if (mode == 0 || mode == 2 || mode == 3 || mode == 4) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(animDuration).start();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          animate().scaleX(1.0F).scaleY(1.0F).setDuration(animDuration).start();
          break;
      }

    }
    // The result of super is returned in every mode, so clicks work as usual.
    return super.onTouchEvent(event);
  }

  /**
   * An id of 0 clears the background to transparent; any other id is built the same way as
   * applyBackground.
   */
  public void setBgImage(int drawableId) {
    if (drawableId == 0) {
      setBackgroundColor(Color.TRANSPARENT);
    } else {
      Bitmap temp = BitmapFactory.decodeResource(getResources(), drawableId);
      NinePatchDrawable drawable = new NinePatchBuilder(getResources(), temp)
          .centerXFixed(1)
          .centerYFixed(1)
          .toDrawable();
      setBackground(drawable);
    }
  }

  public void setLeftImage(int drawableId) {
    // leftImage exists only in mode 6, so in other modes this call does nothing.
    if (leftImage != null) {
      leftImage.setBackgroundResource(drawableId);
    }
  }

  public void setText(String text) {
    label.setText(text);
    invalidate();
  }

  public void setTextSize(int px) {
    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    // Unlike addLabel, this applies the preference font in every locale, not only for ru-RU.
    String fontName = PrefsUtils.getString("FONT_PATH", getContext().getString(R.string.font));
    CalligraphyUtils.applyFontToTextView(getContext(), label, fontName);
    invalidate();

  }

  public void setTextViewColor(int colorId) {
    // Takes a colour resource id, not a colour value.
    label.setTextColor(getResources().getColor(colorId));
    invalidate();

  }


  public ScaleImageLoadingButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public ScaleImageLoadingButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public ScaleImageLoadingButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ScaleImageLoadingButton, defStyleAttr, defStyleRes);
    mode = ta.getInt(R.styleable.ScaleImageLoadingButton_sb_mode, 0);
    int textColor = ta.getColor(R.styleable.ScaleImageLoadingButton_sb_textColor, Color.RED);
    int gravity = ta.getColor(R.styleable.ScaleImageLoadingButton_sb_gravity, Gravity.CENTER);
    // The default size is 14 mm converted to pixels.
    float textSize = ta.getDimension(R.styleable.ScaleImageLoadingButton_sb_textSize, AutoSizeUtils.mm2px(context, 14));
    String text = ta.getString(R.styleable.ScaleImageLoadingButton_sb_text);
    int background = ta.getResourceId(R.styleable.ScaleImageLoadingButton_sb_background, R.mipmap.a_zhuce_xuankuang);

    ta.recycle();
    // Mode 0 and any unlisted value add no background and no children.
    switch (mode) {
      case 1:
        applyBackground(background);
        break;
      case 2:
        applyBackground(background);
        addLabel(context, textColor, textSize, text, gravity);
        break;
      case 3:
        applyBackground(background);
        addLabel(context, textColor, textSize, text, gravity);
        addLoadingView(context);
        // Starts with the label visible and the loader hidden and stopped.
        showLabel();
        break;
      case 4:
        addLabel(context, textColor, textSize, text, gravity);
        break;
      case 5:
        applyBackground(background);
        addLabel(context, textColor, textSize, text, gravity);
        break;
      case 6:
        applyBackgroundResource(background);
        addLeftImageLabel(context, textColor, textSize, text, gravity);
        addLoadingView(context);
        showLabel();
        break;
    }
    // Makes the button take taps in every mode.
    setClickable(true);
  }


}
