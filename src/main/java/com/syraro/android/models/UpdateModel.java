/*
 * Response model where message is an UpdateBean carrying msg and link text. The constructor's
 * String message goes to ErrorModel's constructor instead.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class UpdateModel extends ErrorModel {

    /**
     * Hides the message field inherited from ErrorModel, so references through UpdateModel reach
     * this UpdateBean.
     */
    public UpdateBean message;

    public UpdateModel(int code, String message) {
        super(code, message);
    }

    public static class UpdateBean {
        public String msg;
        public String link;

        @Override
        public String toString() {
            return "UpdateBean{" +
                    "msg='" + msg + '\'' +
                    ", link='" + link + '\'' +
                    '}';
        }
    }
}
