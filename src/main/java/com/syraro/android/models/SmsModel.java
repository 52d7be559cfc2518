/*
 * Response model for an SMS request. It adds a data object holding one integer code to the code
 * and message from ErrorModel.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class SmsModel extends ErrorModel {
    public SmsInfo data;

    public SmsModel(int code, String message) {
        super(code, message);
    }

    @Override
    public String toString() {
        return "SmsModel{" +
                "data=" + data +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing SmsModel.
     */
    public class SmsInfo {
        public int code;

        @Override
        public String toString() {
            return "SmsInfo{" +
                    "code=" + code +
                    '}';
        }
    }
}
