/*
 * Holds a user's session data: an AccountBean with profile fields plus token, statistics and
 * connToken strings. AccountBean nests a ChatIdsBean and a DeviceBean. Each of these classes
 * implements Serializable, because Java serialization fails on any field whose type is not
 * serializable, so the whole object graph must be. DeviceBean is the only class with behaviour:
 * its constructor derives deviceType from type and fills marker ids when name is missing. Each
 * class except ChatIdsBean prints its fields through toString, and DeviceBean logs that text when
 * it is built.
 */
package com.syraro.android.models;

import lib.log.util.Logger;

import java.io.Serializable;

/**
 * 用户信息的实体类
 */

public class UserInfo implements Serializable {

    /**
     * All four fields are public and filled directly by callers; nothing here checks or defaults
     * them.
     */
    public AccountBean account;
    public String token;
    public String statistics;
    public String connToken;

    @Override
    public String toString() {
        return "UserInfo{" +
                "account=" + account +
                ", token='" + token + '\'' +
                ", statistics='" + statistics + '\'' +
                ", connToken='" + connToken + '\'' +
                '}';
    }

    /**
     * Account profile with only public plain fields; the no-argument constructor leaves every
     * reference null and code at zero.
     */
    public static class AccountBean implements Serializable {
        public String _id;
        public String uid;
        public String countryCode;
        public String mobile;
        public String email;
        public String password;
        public String nickname;
        public String avatar;
        public String smallAvatar;
        public String gender;
        public String birthday;
        public String ip;
        public String inviteStatus;
        public String inviteCode;
        public String status;
        public String createTime;
        public String openid;
        public String openid_type;
        public ChatIdsBean chatIds;
        public DeviceBean device;

        public int code;

        public AccountBean() {
        }

        /**
         * Sets only status, leaving every other field null and code zero.
         */
        public AccountBean(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "AccountBean{" +
                    "_id='" + _id + '\'' +
                    ", uid='" + uid + '\'' +
                    ", countryCode='" + countryCode + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", email='" + email + '\'' +
                    ", password='" + password + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", smallAvatar='" + smallAvatar + '\'' +
                    ", gender='" + gender + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", ip='" + ip + '\'' +
                    ", inviteStatus='" + inviteStatus + '\'' +
                    ", inviteCode='" + inviteCode + '\'' +
                    ", status='" + status + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", openid='" + openid + '\'' +
                    ", openid_type='" + openid_type + '\'' +
                    ", chatIds=" + chatIds +
                    ", device=" + device +
                    ", code=" + code +
                    '}';
        }

        /**
         * Carries two identifiers, groupId and channelId, with no behaviour.
         */
        public static class ChatIdsBean implements Serializable {
            public String groupId;
            public String channelId;
        }

        public static class DeviceBean implements Serializable {
            public String _id;
            public String name;
            public String deviceId;
            public String uid;
            public String createTime;
            public String virtualDeviceId;
            public String type;
            public String deviceType;
            public String age;

            /**
             * When name is null, deviceId and virtualDeviceId become the marker "none"; with a
             * name they stay null until set elsewhere. type must not be null.
             */
            public DeviceBean(String name, String type) {
                this.name = name;
                if (this.name == null) {
                    deviceId = "none";
                    virtualDeviceId = "none";
                }
                this.type = type;
                // Must come after type is assigned, because updateDeviceType reads type and throws if
                // it is null.
                updateDeviceType();
                // Logs the finished object, so the output already shows the derived deviceType.
                Logger.d(toString());
            }

            /**
             * Maps type to a code string: "taozi" gives "2", "tuzi" gives "3", and any other value
             * gives "1". Matching is case-sensitive, so "Taozi" gives "1". Call this again after
             * changing type to keep deviceType in step.
             */
            public void updateDeviceType() {
                if (type.equals("taozi")) {
                    deviceType = "2";
                } else if (type.equals("tuzi")) {
                    deviceType = "3";
                } else {
                    deviceType = "1";
                }
            }

            @Override
            public String toString() {
                // Prints every field, including deviceType as last computed.
                return "DeviceBean{" +
                        "_id='" + _id + '\'' +
                        ", name='" + name + '\'' +
                        ", deviceId='" + deviceId + '\'' +
                        ", uid='" + uid + '\'' +
                        ", createTime='" + createTime + '\'' +
                        ", virtualDeviceId='" + virtualDeviceId + '\'' +
                        ", type='" + type + '\'' +
                        ", deviceType='" + deviceType + '\'' +
                        ", age='" + age + '\'' +
                        '}';
            }
        }
    }
}
