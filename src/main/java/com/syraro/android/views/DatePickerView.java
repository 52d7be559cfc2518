/*
 * A three-wheel year/month/day picker built on WheelView that keeps its selection in one Calendar
 * and limits choices to a fixed range set in the constructor. Each wheel's select listener writes
 * its field into calendar, clamping the day to the new month's length, then rebuilds the wheels
 * below it. A year change calls updateMonths, which posts updateDays 100 ms later; a month change
 * calls updateDays; a day change notifies the listener directly. updateDays and the day listener
 * report the new date through OnDateChangeListener. setTime finds matching list entries and calls
 * each wheel's notifySelected.
 */
package com.syraro.android.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import lib.log.util.Logger;

import com.syraro.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerView extends FrameLayout {

    private static final int MIN_HOUR = 0;
    private static final int MAX_HOUR = 23;
    private static final int MIN_MINUTE = 0;
    private static final int MAX_MINUTE = 59;
    private static final int MONTHS_IN_YEAR = 12;
    private Calendar calendar;
    /**
     * minMonth and maxMonth are 1-based, unlike Calendar.MONTH.
     */
    private int minYear;
    private int maxYear;
    private int minMonth;
    private int maxMonth;
    private int minDay;
    private int maxDay;
    /**
     * Decide in the constructor which lists span a range; if the range is a single day, all three
     * are false and no list is filled.
     */
    private boolean multipleYears;
    private boolean multipleMonths;
    private boolean multipleDays;
    private Calendar minCalendar;
    private Calendar maxCalendar;
    private ArrayList<String> years;
    private ArrayList<String> months;
    private ArrayList<String> days;
    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;
    OnDateChangeListener listener;

    /**
     * Rebuilds days for calendar's year and month: the lower bound month starts at minDay, the
     * upper bound month stops at maxDay. The old day is kept if it still fits, otherwise the last
     * entry is used, e.g. day 31 in a 30-day month selects index 29.
     */
    private void updateDays() {
        days.clear();
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH) + 1;
        int oldDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (selectedYear == minYear && selectedMonth == minMonth) {
            for (int i = minDay; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
        } else if (selectedYear == maxYear && selectedMonth == maxMonth) {
            for (int i = 1; i <= maxDay; i++) {
                days.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
        }
        int destDay = oldDay > days.size() ? days.size() : oldDay;
        dayWheel.setData(days);
        dayWheel.setSelected(destDay-1);
        this.animateView(dayWheel);
        if(this.listener != null) {
            this.listener.onDateChanged(calendar.getTime());
        }
    }

    /**
     * Fades the wheel out and back while scaling it to 1.3x and back over 200 ms, marking that its
     * list changed.
     */
    private void animateView(View target) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.0F, 1.0F);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 1.3F, 1.0F);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 1.3F, 1.0F);
        ObjectAnimator.ofPropertyValuesHolder(target, alpha, scaleX, scaleY).setDuration(200L).start();
    }

    /**
     * Pads 1–9 to two characters, and Integer.parseInt in the listeners reads these strings back.
     */
    private String formatTwoDigits(int value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * The month index is calendar's 0-based month, which lines up with lists that start at 01;
     * updateDays is deferred 100 ms so the month wheel's change settles first.
     */
    private void updateMonths() {
        months.clear();
        int curYear = calendar.get(Calendar.YEAR);
        if (curYear == minYear) {
            for (int i = minMonth; i <= MONTHS_IN_YEAR; i++) {
                months.add(formatTwoDigits(i));
            }
        } else if (curYear == maxYear) {
            for (int i = 1; i <= maxMonth; i++) {
                months.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= MONTHS_IN_YEAR; i++) {
                months.add(formatTwoDigits(i));
            }
        }
        monthWheel.setData(months);
        monthWheel.setSelected(calendar.get(Calendar.MONTH));
        this.animateView(monthWheel);
        monthWheel.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDays();
            }
        }, 100L);
    }

    public Date getTime() {
        return calendar.getTime();
    }
    public void setOnChangeListener(OnDateChangeListener onChangeListener) {
        listener = onChangeListener;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and throws ParseException otherwise. The date fields are read
     * in the device's time zone, the one the text is parsed in, and the time of day is ignored. A
     * value missing from a wheel's list leaves that wheel unchanged.
     */
    public void setTime(String time) throws ParseException {
        Logger.log(time);
        Date inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(inputDate);
        int yearInput = cal.get(Calendar.YEAR);
        int monthInput = cal.get(Calendar.MONTH) + 1;
        int dayInput = cal.get(Calendar.DAY_OF_MONTH);
        Logger.log(yearInput+"  "+monthInput+"  "+dayInput);
        // Integer.valueOf(...) == int unboxes, so the comparison is numeric and "05" matches 5.
        for(int i =0;i<years.size();i++){
            if(Integer.valueOf(years.get(i)) == yearInput){
                Logger.log("    "+i);
                yearWheel.setSelected(i);
                yearWheel.notifySelected();
            }
        }
        for(int i =0;i<months.size();i++){
            if(Integer.valueOf(months.get(i)) == monthInput){
                Logger.log("    "+i);
                monthWheel.setSelected(i);
                monthWheel.notifySelected();
            }
        }
        for(int i =0;i<days.size();i++){

            if(Integer.valueOf(days.get(i)) == dayInput){
                Logger.log("    "+i);
                dayWheel.setSelected(i);
                dayWheel.notifySelected();
            }
        }
        Logger.log(getTime());
    }

    public interface OnDateChangeListener {

        void onDateChanged(Date date);

    }

    public DatePickerView(Context context) {
        this(context, null);
    }
    public DatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates the layout, sets the range bounds, starts calendar at the lower bound, wires the
     * three listeners, fills the lists and makes initial selections. A ParseException is only
     * printed, leaving both bounds at the current time.
     */
    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = FrameLayout.inflate(context, R.layout.layout_date_picker, this);
        calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            minCalendar.setTime(sdf.parse("1950-01-01 00:00"));
            maxCalendar.setTime(sdf.parse("2020-12-31 00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        minYear = minCalendar.get(Calendar.YEAR);
        minMonth = minCalendar.get(Calendar.MONTH) + 1;
        minDay = minCalendar.get(Calendar.DAY_OF_MONTH);
        maxYear = maxCalendar.get(Calendar.YEAR);
        maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
        maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
        multipleYears = minYear != maxYear;
        multipleMonths = !multipleYears && minMonth != maxMonth;
        multipleDays = !multipleMonths && minDay != maxDay;
        calendar.setTime(minCalendar.getTime());
        yearWheel = (WheelView) view.findViewById(R.id.wheelYear);
        monthWheel = (WheelView) view.findViewById(R.id.wheelMonth);
        dayWheel = (WheelView) view.findViewById(R.id.wheelDay);
        yearWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                // Moving to day 1 before changing the year stops a lenient rollover: a Feb 29
                // carried into a non-leap year becomes Feb 28 instead of Mar 1.
                int oldDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(text));
                int destDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if(oldDay > destDay) {
                    calendar.set(Calendar.DAY_OF_MONTH, destDay);
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, oldDay);
                }

                updateMonths();
            }
        });
        monthWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                int oldDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Same clamp for months, e.g. day 31 with month 04 chosen becomes the 30th.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Integer.parseInt(text) - 1);
                int destDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if(oldDay > destDay) {
                    calendar.set(Calendar.DAY_OF_MONTH, destDay);
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, oldDay);
                }

                updateDays();
            }
        });
        dayWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
                if(listener != null) {
                    listener.onDateChanged(calendar.getTime());
                }

            }
        });
        if(years == null) {
            years = new ArrayList();
        }

        if(months == null) {
            months = new ArrayList();
        }

        if(days == null) {
            days = new ArrayList();
        }

        this.years.clear();
        this.months.clear();
        this.days.clear();
        int i;
        // Branches are checked in order, so multipleYears wins even when multipleDays is also
        // true.
        if(multipleYears) {
            for(i = minYear; i <= maxYear; i++) {
                years.add(String.valueOf(i));
            }

            for(i = minMonth; i <= MONTHS_IN_YEAR; i++) {
                months.add(formatTwoDigits(i));
            }

            // The day list length comes from the lower bound's month, matching calendar's starting
            // month.
            for(i = minDay; i <= minCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
        } else if(multipleMonths) {
            years.add(String.valueOf(minYear));

            for(i = minMonth; i <= maxMonth; i++) {
                months.add(formatTwoDigits(i));
            }

            for(i = minDay; i <= minCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(formatTwoDigits(i));
            }
        } else if(multipleDays) {
            years.add(String.valueOf(minYear));
            months.add(formatTwoDigits(minMonth));

            for(i = minDay; i <= maxDay; i++) {
                days.add(formatTwoDigits(i));
            }
        }

        yearWheel.setData(years);
        monthWheel.setData(months);
        dayWheel.setData(days);
        yearWheel.setSelected(54);
        monthWheel.setSelected(9);
        dayWheel.setSelected(9);
        // A wheel with one entry or none cannot scroll.
        yearWheel.setCanScroll(years.size() > 1);
        monthWheel.setCanScroll(months.size() > 1);
        dayWheel.setCanScroll(days.size() > 1);
        yearWheel.notifySelected();
        monthWheel.notifySelected();
        dayWheel.notifySelected();
        Logger.log(getTime());
    }


}
