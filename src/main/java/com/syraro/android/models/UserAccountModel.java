/*
 * Response model carrying one UserInfo.AccountBean as data, with code and message passed to
 * ErrorModel.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class UserAccountModel extends ErrorModel {

    public UserInfo.AccountBean data;

    public UserAccountModel(int code, String message) {
        super(code, message);
    }
}
