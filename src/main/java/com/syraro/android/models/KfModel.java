/*
 * Response carrying customer-service contact details.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class KfModel extends ErrorModel {


    public KfBean data;

    public KfModel(int code, String message) {
        super(code, message);
    }

    /**
     * Each contact field is a plain string and stays null when the server leaves it out.
     */
    public static class KfBean {
        /**
         * id : txt
         * email : txt
         * wechat : txt
         * phone : txt
         */
        public String email;
        public String wechat;
        public String phone;
        public String id;


    }
}
