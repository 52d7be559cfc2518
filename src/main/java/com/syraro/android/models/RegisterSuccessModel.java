package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class RegisterSuccessModel extends ErrorModel {


    public UserInfo data;

    public RegisterSuccessModel(int status, String message) {
        super(status, message);
    }


}
