/*
 * Reads the gp2.json asset and turns each record into a StockDay, then groups the days by weekday
 * and counts how many closed up or down on each, logging the tally as text. initViews drives the
 * whole flow: readAssetFile supplies the raw text, the JSON loop fills the list, getDayOfWeek
 * picks each record's bucket, and two maps keyed by weekday hold parallel lists of dates and
 * rise/fall marks.
 */
package com.syraro.android.ui.voice;

import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import lib.log.util.Logger;

public class GPActivity extends SuperBaseActivity {
    /**
     * Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, for a yyyy-MM-dd date. An
     * empty string means today, and a string that fails to parse also falls back to today because
     * the Calendar keeps its current time. A null argument throws at equals.
     */
    private int getDayOfWeek(String time) {
        Calendar c = Calendar.getInstance();
        if (time.equals("")) {
            c.setTime(new Date(System.currentTimeMillis()));
        } else {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = null;
            try {
                date = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                c.setTime(new Date(date.getTime()));
            }
        }
        return c.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initViews() {

        List<GPActivity.StockDay> data = new ArrayList<GPActivity.StockDay>();
        // The file's lines come back joined without line breaks, which JSON parsing tolerates; the
        // result is null if the asset can't be read.
        String json = readAssetFile("gp2.json");
        try {
            // The asset must be an array of arrays, each holding date, open, close, change, label,
            // low and high as strings at positions 0 through 6. A JSONException from any record
            // ends parsing there and keeps the records already added; a non-numeric price throws
            // NumberFormatException, which is not caught.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONArray record = array.getJSONArray(i);
                GPActivity.StockDay stockDay = new GPActivity.StockDay();
                // Every pass reads the same fixed positions, so elements past the seventh are
                // ignored, and a record with fewer than seven throws JSONException.
                for (int j = 0; j < record.length(); j++) {
                    stockDay.date = record.getString(0);
                    stockDay.open = Float.valueOf(record.getString(1));
                    stockDay.close = Float.valueOf(record.getString(2));
                    stockDay.change = Float.valueOf(record.getString(3));
                    stockDay.label = record.getString(4);
                    stockDay.low = Float.valueOf(record.getString(5));
                    stockDay.high = Float.valueOf(record.getString(6));
                }
                data.add(stockDay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The two maps share keys and stay index-aligned: the n-th date in stockDates for a
        // weekday belongs with the n-th mark in stockChange.
        HashMap<Integer, List<String>> stockDates = new HashMap<Integer, List<String>>();
        HashMap<Integer, List<String>> stockChange = new HashMap<Integer, List<String>>();
        for (int i = 0; i < data.size(); i++) {
            GPActivity.StockDay item = data.get(i);
            String date = item.date;
            //周日:0,周一:1,周二:2,周三:3,周四:4,周五:5,周六:6
            int dayOfWeek = getDayOfWeek(date) - 1;

            // For example, a Monday gives DAY_OF_WEEK 2 and lands under key 1. The first record
            // for a weekday creates both lists; a change of exactly zero counts as a fall ("跌"),
            // and only a positive change counts as a rise ("涨").
            if (stockDates.get(dayOfWeek) != null) {
                stockDates.get(dayOfWeek).add(date);
                stockChange.get(dayOfWeek).add(item.change > 0 ? "涨" : "跌");
            } else {
                stockDates.put(dayOfWeek, new ArrayList<String>());
                stockChange.put(dayOfWeek, new ArrayList<String>());
                stockDates.get(dayOfWeek).add(date);
                stockChange.get(dayOfWeek).add(item.change > 0 ? "涨" : "跌");
            }
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("\n数据分析：\n");
        // At least one record must have been parsed, or this throws. The range shows the first and
        // last records in file order, not the earliest and latest dates.
        sb.append("日期： " + data.get(0).date + " ~ " + data.get(data.size()-1).date + " \n");

        // Each weekday line reports its record count and its rise and fall counts, which add up to
        // that record count.
        for (Map.Entry<Integer, List<String>> entry : stockDates.entrySet()) {
            List<String> list = stockChange.get(entry.getKey());
            int zhang=0, die=0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals("涨") ) {
                    zhang++;
                } else {
                    die++;
                }
            }
            sb.append("星期 " + entry.getKey() + ",  数据量 = " + entry.getValue().size() + ",  涨 = " + zhang + ",  跌 = " + die + " \n");
        }

        Logger.d(sb.toString());
    }

    /**
     * Decodes the asset as UTF-8 and concatenates its lines, dropping their terminators; any
     * failure prints the stack trace and returns null.
     */
    public String readAssetFile(String fileName) {
        try {
            InputStreamReader is = new InputStreamReader(getResources().getAssets().open(fileName), "UTF-8");
            BufferedReader reader = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One parsed record. Because it is an inner, non-static class, each instance holds a reference
     * to the enclosing activity.
     */
    public class StockDay {
        public String date;
        public float open;
        public float close;
        public float change;
        public String label;
        public float low;
        public float high;
    }
}
