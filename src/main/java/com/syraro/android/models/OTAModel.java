/*
 * Response carrying update details: title, introduction, url and version.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class OTAModel extends ErrorModel {




    public OtaConfig data;

    public OTAModel(int code, String message) {
        super(code, message);
    }


    /**
     * A non-static inner class, so each instance belongs to an enclosing OTAModel object.
     */
    public class OtaConfig  {
        public String title;
        public String introduction;
        public String url;
        public String version;



    }
}
