/*
 * Response holding the user's level together with a list of AchBean entries, which ChengjiuGet and
 * ChengjiuGet2 reuse.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.util.List;

public class ChengjiuModel extends ErrorModel {


    public DataBean data;

    public ChengjiuModel(int code, String message) {
        super(code, message);
    }

    public static class DataBean {

        /**
         * Stays 0 when the JSON has no mylevel field.
         */
        public int mylevel;
        public List<AchBean> ach;


        public static  class  AchBean {



            public  String name,pic2x, get,pic3x,_id;
            /**
             * Declared as Object, so its JSON value arrives in whatever form the parser gives an
             * untyped value.
             */
            public Object ach;

            public  String   description;
            public String createTime;

        }
    }
}
