/*
 * Response whose data is a list of DeviceBean records, the same type DeviceModel returns one of.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.util.List;

public class DevicesModel extends ErrorModel {

    public List<UserInfo.AccountBean.DeviceBean> data;

    public DevicesModel(int code, String message) {
        super(code, message);
    }

}
