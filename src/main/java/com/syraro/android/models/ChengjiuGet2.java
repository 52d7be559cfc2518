/*
 * Response whose data holds two AchBean entries, one under the key type3 and one under type4.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class ChengjiuGet2 extends ErrorModel {


    public Chengjiu data;

    public ChengjiuGet2(int code, String message) {
        super(code, message);
    }


    public  static   class Chengjiu{


        /**
         * Each of the two fields is left null when its key is absent from the JSON.
         */
        public  ChengjiuModel.DataBean.AchBean type3, type4;
    }



}
