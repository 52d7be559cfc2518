/*
 * Response listing countries, each given only by its c and n fields.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.io.Serializable;
import java.util.List;

public class CountryModels extends ErrorModel {


    public List<Country> data;

    public CountryModels(int code, String message) {
        super(code, message);
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing CountryModels object.
     */
    public class Country implements Serializable {
        // 字段名与服务端 JSON 键一致
        public String c;
        public String n;

    }
}
