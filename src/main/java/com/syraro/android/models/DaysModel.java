/*
 * Response carrying a day count and a nickname.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class DaysModel extends ErrorModel {

    public DayBean data;

    public DaysModel(int code, String message) {
        super(code, message);
    }

    public static class DayBean {
        public int regDayNum;
        public String nickname;
        /**
         * Prints both fields for logging, for example DayBean{regDayNum=3, nickname='null'}.
         */
        @Override
        public String toString() {
            return "DayBean{" +
                    "regDayNum=" + regDayNum +
                    ", nickname='" + nickname + '\'' +
                    '}';
        }
    }
}
