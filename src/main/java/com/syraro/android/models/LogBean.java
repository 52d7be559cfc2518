/*
 * Plain pair of a time string and an action string.
 */
package com.syraro.android.models;

public class LogBean {
    String time;
    String action;
    public LogBean(String time, String action) {
        this.time = time;
        this.action = action;

    }
}
