/*
 * Types a string into the view one character at a time. startPrint, configurePrint and
 * setPrintText only store the text, interval and cursor, and startTyping starts a java.util.Timer
 * whose task posts each step to the view's thread. Each step shows a longer prefix, colours the
 * ranges found by setColorText and, on odd steps, adds the cursor so that it blinks. One step
 * after the last character, the full text is shown without a cursor, the timer is cancelled and
 * the callback fires. setColorText finds its ranges in the stored text, so the text must be set
 * first.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import lib.log.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrinterTextView extends TextView {
    private static final String TAG = "PrinterTextView";
    /**
     * Non-null only while a run is active; stopTyping cancels it and clears the field.
     */
    private Timer timer;
    private final String intervalChar = "_";
    private final int defaultInterval = 80;
    /**
     * Full string to print; when it is empty, startTyping falls back to whatever the view already
     * shows.
     */
    private String text;


    private int printInterval = defaultInterval;
    private String cursor = intervalChar;
    /**
     * Number of characters shown so far; it is reset to 0 on each start, and its parity decides
     * whether the cursor is drawn.
     */
    private int printedCount = 0;

    private PrintCallback printCallback;

    /**
     * Offsets in each entry index into text, and setColorText replaces the whole list.
     */
    List<ColorText> colorTexts = new ArrayList<>();

    public PrinterTextView(Context context) {
        super(context);
    }

    /**
     * A range is coloured fully once the prefix reaches its end, and partly while the prefix ends
     * inside it. For example, with a range of 3..7 a prefix of length 5 is coloured over 3..5, and
     * a prefix of length 3 gets no span.
     */
    private void showText(String nowShowText, boolean isEnd) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(nowShowText);
        for (int i = 0; i < colorTexts.size(); i++) {
            ColorText colorText = colorTexts.get(i);
            if (nowShowText.length() >= colorText.end) {
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse.
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(colorText.color));
                spannableStringBuilder.setSpan(foregroundColorSpan, colorText.start, colorText.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (nowShowText.length() > colorText.start && nowShowText.length() < colorText.end) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(colorText.color));
                spannableStringBuilder.setSpan(foregroundColorSpan, colorText.start, nowShowText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The cursor is added on odd counts only, so it shows on every other tick and looks like
        // it blinks; the final frame (isEnd) never has one.
        if ((printedCount & 1) == 1 && !isEnd) {
            spannableStringBuilder.append(cursor);
        }
        setText(spannableStringBuilder);
    }

    private boolean isEmpty(String s) {
        return s == null || "".equals(s);
    }

    /**
     * Only configures the run; nothing prints until startTyping is called.
     */
    public void startPrint(String text, int printInterval) {
        configurePrint(text, printInterval, intervalChar);
    }

    /**
     * If any argument is empty or the interval is zero, the whole call is ignored and the earlier
     * settings stay.
     */
    public void configurePrint(String text, int printInterval, String cursor) {
        if (isEmpty(text)) return;
        if (printInterval == 0) return;
        if (isEmpty(cursor)) return;
        this.text = text;
        this.printInterval = printInterval;
        this.cursor = cursor;
    }

    /**
     * Cancels any running timer before making a new one, so two tasks never print into the view at
     * once.
     */
    public void startTyping() {
        if (isEmpty(text)) {
            if (isEmpty(getText().toString())) {
                return;
            }
            // This must be read before the view is cleared below, or the fallback would pick up an
            // empty string.
            text = getText().toString();
        }
        setText("");
        stopTyping();
        printedCount = 0;
        this.timer = new Timer();
        // The delay and the period are both the interval. With 80 ms and "abc", ticks at 80, 160
        // and 240 ms show a, ab and abc, and the tick at 320 ms ends the run.
        this.timer.schedule(new PrintTask(), printInterval, printInterval);
    }

    public void stopTyping() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Posts from a detached view wait for the next attach, so the timer stops with the window.
        stopTyping();
        super.onDetachedFromWindow();
    }

    /**
     * Arguments come in pairs of (substring, colour), and an odd last argument is ignored. Each
     * substring is found at its first place in text; if it is not found, the range starts at 0.
     * For example, "world" in "hello world" gives 6..11.
     */
    public void setColorText(String... ts) {
        colorTexts = new ArrayList<>();
        Logger.log(text.toString());
        Logger.log(text.length());
        for (int i = 0; i < ts.length / 2; i++) {
            int start = text.indexOf(ts[i * 2]);
            if (start == -1) start = 0;
            int end = start + ts[i * 2].length();
            ColorText colorText = new ColorText(ts[i * 2], start, end, ts[i * 2 + 1]);
            colorTexts.add(colorText);
            Logger.log(colorText.toString());
        }
    }

    public void setPrintCallback(PrintCallback printCallback) {
        this.printCallback = printCallback;
    }
    public void setPrintText(String printText) {
        startPrint(printText, defaultInterval);
    }
    /**
     * Runs on the timer's thread and posts each step back to the view's thread, where the text and
     * the count are changed.
     */
    class PrintTask extends TimerTask {

        @Override
        public void run() {
            PrinterTextView.this.post(new Runnable() {
                @Override
                public void run() {
                    // The tick after the last character falls into the else branch, which does the
                    // finishing work.
                    if (printedCount < text.length()) {
                        printedCount++;
                        String nowShowText = text.substring(0, printedCount);
                        showText(nowShowText, false);
                    } else {
                        showText(text, true);
                        stopTyping();
                        if (printCallback != null) {
                            printCallback.onFinish();
                        }
                    }
                }
            });
        }
    }

    /**
     * A colour range over text with an exclusive end, where end = start + length of the substring.
     */
    private class ColorText {
        public String text;
        public int start;
        public int end;
        public String color;

        public ColorText(String text, int start, int end, String color) {
            this.text = text;
            this.start = start;
            this.end = end;
            this.color = color;
        }

        @Override
        public String toString() {
            return "ColorText{" +
                    "text='" + text + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    ", color='" + color + '\'' +
                    '}';
        }
    }

    /**
     * Called on the view's thread once a run has printed everything; it is not called when the run
     * is stopped early with stopTyping.
     */
    public interface PrintCallback {
        void onFinish();
    }

    public PrinterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrinterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
