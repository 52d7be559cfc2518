/*
 * Response carrying a uid and its inviteStatus, both read as strings.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class InviteStatusModel extends ErrorModel {


    public InviteStatus data;

    public InviteStatusModel(int code, String message) {
        super(code, message);
    }

    public static class InviteStatus {
        /**
         * uid : txt
         * inviteStatus : txt
         */

        public String uid;
        /**
         * Kept as a String, so any comparison with it has to use string values.
         */
        public String inviteStatus;

    }
}
