/*
 * Response model whose data is a list of messages, each with id, big_name, content and systemId.
 * The code and message go to ErrorModel.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.util.List;

public class SysMessageModel extends ErrorModel {

    public List<MessageModel> data;

    public SysMessageModel(int code, String message) {
        super(code, message);
    }


    public static class MessageModel {

        public String id;
        public String big_name;
        public String content;
        public String systemId;

        /**
         * Sets only the three given fields and leaves id null.
         */
        public MessageModel(String big_name, String content, String systemId) {
            this.big_name = big_name;
            this.content = content;
            this.systemId = systemId;
        }
    }
}
