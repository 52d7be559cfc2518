/*
 * Response model whose data holds one content string, alongside the code and message passed to
 * ErrorModel.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class WebModel extends ErrorModel {
    public WebInfo data;

    public WebModel(int code, String message) {
        super(code, message);
    }

    public static class WebInfo {
        public String content;
    }
}
