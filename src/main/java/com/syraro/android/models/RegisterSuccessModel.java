/*
 * Response whose data is a complete UserInfo object.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class RegisterSuccessModel extends ErrorModel {


    public UserInfo data;

    public RegisterSuccessModel(int code, String message) {
        super(code, message);
    }


}
