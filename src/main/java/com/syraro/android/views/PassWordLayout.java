/*
 * A four-digit code field: a row of four framed cells sits under a transparent, cursorless
 * EditText of the same size. Taps and keyboard input go to the EditText, and afterTextChanged
 * copies each typed digit into its cell. The listener then gets onPwdCleared, or onPwdChanged
 * followed by onPwdComplete once the code is full. clearPassword goes through the same watcher.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 4 位验证码输入框：一个透明的 EditText 接收输入，下面 4 个格子显示已输入的字符。
 */
public class PassWordLayout extends FrameLayout {

    /**
     * Sets both the number of cells and the input filter's maximum, so the two always agree.
     */
    private static final int LENGTH = 4;

    private final EditText editText;
    private final TextView[] cells = new TextView[LENGTH];
    private OnPwdChangeListener pwdChangeListener;

    public interface OnPwdChangeListener {
        void onPwdChanged(String psd);

        void onPwdComplete(String psd);

        void onPwdCleared();
    }

    public PassWordLayout(@NonNull Context context) {
        this(context, null);
    }

    public PassWordLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(8 * density);
            frame.setStroke((int) (2 * density), 0xFFFF6699);
            cell.setBackground(frame);
            // Width 0 with weight 1 splits the row evenly among the cells, each with 6dp margins
            // on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = params.rightMargin = (int) (6 * density);
            row.addView(cell, params);
            cells[i] = cell;
        }
        // The row is added before the EditText, so the EditText draws on top and gets the touches.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = new EditText(context);
        editText.setBackground(null);
        // Transparent text and no cursor hide the real field, so only the cells show the input.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter cuts longer input to four characters, so pasting "12345" leaves "1234".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psd = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    // Each cell shows the character at its own index or nothing: "12" gives "1",
                    // "2", "", "".
                    cells[i].setText(i < psd.length() ? String.valueOf(psd.charAt(i)) : "");
                }
                // The cells are updated even when no listener is set.
                if (pwdChangeListener == null) return;
                // An empty field reports only onPwdCleared, never onPwdChanged.
                if (psd.isEmpty()) {
                    pwdChangeListener.onPwdCleared();
                    return;
                }
                pwdChangeListener.onPwdChanged(psd);
                // The fourth digit fires onPwdChanged and then onPwdComplete; deleting and
                // retyping it fires onPwdComplete again.
                if (psd.length() == LENGTH) {
                    pwdChangeListener.onPwdComplete(psd);
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getPassString() {
        return editText.getText().toString();
    }

    public void clearPassword() {
        // Goes through the watcher, so a set listener receives onPwdCleared.
        editText.setText("");
    }

    public void setPwdChangeListener(OnPwdChangeListener pwdChangeListener) {
        this.pwdChangeListener = pwdChangeListener;
    }
}
