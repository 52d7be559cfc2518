package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class ChengjiuGet extends ErrorModel {


    public ChengjiuModel.DataBean.AchBean data;

    public ChengjiuGet(int status, String message) {
        super(status, message);
    }





}
