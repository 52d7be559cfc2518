/*
 * Response listing mode entries, with every field kept as a string.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.util.List;

public class ModeModel extends ErrorModel {


    public List<DataBean> data;

    public ModeModel(int code, String message) {
        super(code, message);
    }

    /**
     * As in ActModel, ids, status and dates are all Strings, and the name appears in several
     * separate fields (ztName, enName, jpName and name).
     */
    public static class DataBean {

        public String id;
        public String ztName;
        public String enName;
        public String jpName;
        public String zdDadongtu;
        public String zdXiaomoshitu;
        public String zdBiaoqian;
        public String name;
        public String status;
        public String beginDate;
        public String endDate;
        public String uids;
        public String code;
        public String createTime;
        public String updateTime;
    }
}
