/*
 * Response whose data is one AccountBean.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class InvitationUserModel extends ErrorModel {


  
    public UserInfo.AccountBean data;

    public InvitationUserModel(int code, String message) {
        super(code, message);
    }


}
