/*
 * Same shape as UserAccountModel: data is a UserInfo.AccountBean, and code and message go to
 * ErrorModel.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class UserEditModel extends ErrorModel {
    public UserInfo.AccountBean data;

    public UserEditModel(int code, String message) {
        super(code, message);
    }
}
