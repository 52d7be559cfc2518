/*
 * Response model whose data holds three long totals, totalNumber, totalUseTime and longestTime,
 * plus ErrorModel's code and message.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class UserDataModel extends ErrorModel {
    public DataBean data;

    public UserDataModel(int code, String message) {
        super(code, message);
    }

    public static class DataBean {
        public long totalNumber;
        public long totalUseTime;
        public long longestTime;
    }
}
