/*
 * Response that adds a msg field next to the message it inherits.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class MessageModel extends ErrorModel {


    /**
     * Filled from the JSON key msg, separate from message.
     */
    public String  msg;

    public MessageModel(int code, String message) {
        super(code, message);
    }


}
