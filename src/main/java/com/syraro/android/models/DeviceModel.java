/*
 * Response whose data is a single DeviceBean record.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class DeviceModel extends ErrorModel {


  
    public UserInfo.AccountBean.DeviceBean data;

    public DeviceModel(int code, String message) {
        super(code, message);
    }
}
