/*
 * Response for the global configuration: a taobaoUrl string and a list of avatar entries.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

import java.util.List;

public class ConfigModel extends ErrorModel {


    public ConfigBean data;

    public ConfigModel(int code, String message) {
        super(code, message);
    }

    public static class ConfigBean {
        /**
         * avatarUrl : [{"small":"http://xxxxxx.png","big":"http://xxxxxx.png","smallName":"001.png","bigName":"002.png"}]
         * taobaoUrl : http://xxxx.com
         */

        public String taobaoUrl;
        /**
         * Each entry pairs small and big image URLs with their file names.
         */
        public List<AvatarUrlBean> avatarUrl;

        /**
         * small and big are image URLs, and smallName and bigName are the matching file names, as
         * the sample above shows.
         */
        public static class AvatarUrlBean {
            /**
             * small : http://xxxxxx.png
             * big : http://xxxxxx.png
             * smallName : 001.png
             * bigName : 002.png
             */

            public String small;
            public String big;
            public String smallName;
            public String bigName;
        }
    }
}
