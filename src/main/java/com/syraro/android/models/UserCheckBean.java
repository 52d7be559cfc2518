/*
 * Response model with nothing beyond the code and message passed to ErrorModel.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class UserCheckBean extends ErrorModel {

    public UserCheckBean(int code, String message) {
        super(code, message);
    }
}
