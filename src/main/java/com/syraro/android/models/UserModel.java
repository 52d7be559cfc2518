/*
 * Response model whose data is a whole UserInfo, with code and message passed to ErrorModel.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class UserModel extends ErrorModel {

    public UserInfo data;

    public UserModel(int code, String message) {
        super(code, message);
    }
}
