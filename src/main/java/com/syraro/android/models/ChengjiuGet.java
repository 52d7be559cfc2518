/*
 * Response whose data is a single AchBean, the same shape as one entry of ChengjiuModel's list.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class ChengjiuGet extends ErrorModel {


    /**
     * Null when the body has no data object.
     */
    public ChengjiuModel.DataBean.AchBean data;

    public ChengjiuGet(int code, String message) {
        super(code, message);
    }





}
