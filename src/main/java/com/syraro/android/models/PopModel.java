package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class PopModel extends ErrorModel {


    public DataBean data;

    public PopModel(int code, String message) {
        super(code, message);
    }


    public static class DataBean {
        /**
         * id : txt
         * name : txt
         * style : txt
         * jump : txt
         * beginDate : timestamp
         * endDate : timestamp
         * uids : txt
         * status : txt
         * createTime : timestamp
         */

        public String id;
        public String name;
        public String style;
        public String jump;
        public String beginDate;
        public String endDate;
        public String uids;
        public String status;
        public String createTime;
    }
}
