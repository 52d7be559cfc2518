/*
 * Response model for a list of activity entries; code and message come from ErrorModel, and each
 * entry keeps every JSON field as a string.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.util.List;

public class ActModel extends ErrorModel {

    /**
     * One DataBean per activity returned by the server, in the order received.
     */
    public List<DataBean> data;

    public ActModel(int code, String message) {
        super(code, message);
    }

    /**
     * Every field, including ids, types, status and dates, is a String, so numeric or timestamp
     * values have to be parsed by the caller before comparing or formatting them.
     */
    public static class DataBean {
        /**
         * id : 1
         * name : quanj
         * hdPng : ht
         * hdBiaoqian : ht
         * hdFaqifang : ht
         * hdJieshoufang : ht
         * faqifangType : 1
         * jieshoufangType : 1
         * status : 1
         * beginDate : 0
         * endDate : 1
         * uids : 1
         * code : 1
         * createTime : ht
         * updateTime : ht
         */

        public String id;
        public String name;
        public String hdPng;
        public String hdBiaoqian;
        public String hdFaqifang;
        public String hdJieshoufang;
        public String faqifangType;
        public String jieshoufangType;
        public String status;
        public String beginDate;
        public String endDate;
        public String uids;
        public String code;
        public String createTime;
        public String updateTime;

        /**
         * Prints every field in single quotes for logging; unset fields print as null, for example
         * DataBean{id='1', name='null', …}.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", hdPng='" + hdPng + '\'' +
                    ", hdBiaoqian='" + hdBiaoqian + '\'' +
                    ", hdFaqifang='" + hdFaqifang + '\'' +
                    ", hdJieshoufang='" + hdJieshoufang + '\'' +
                    ", faqifangType='" + faqifangType + '\'' +
                    ", jieshoufangType='" + jieshoufangType + '\'' +
                    ", status='" + status + '\'' +
                    ", beginDate='" + beginDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    ", uids='" + uids + '\'' +
                    ", code='" + code + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    '}';
        }
    }
}
