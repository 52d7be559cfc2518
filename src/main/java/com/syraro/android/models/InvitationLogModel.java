/*
 * Response listing invitation records, each with a sender, a receiver, a time and an account.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.util.List;

public class InvitationLogModel extends ErrorModel {

  
    public List<InvitationLogInfo> data;

    public InvitationLogModel(int code, String message) {
        super(code, message);
    }

    public static class InvitationLogInfo {

        public String id;
        public String fromer;
        public String toer;
        public String createTime;
        /**
         * Account details attached to the record, using the same AccountBean shape as
         * InvitationUserModel.
         */
        public UserInfo.AccountBean accountInfo;

    }
}
