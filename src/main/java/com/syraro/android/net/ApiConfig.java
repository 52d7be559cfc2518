/*
 * Singleton that holds the server base URL and the relative endpoint paths, and joins them in
 * buildUrl. In debug builds the base URL follows the mutable host field, and in other builds it is
 * always DEFAULT_HOST. setHost changes the host, works out the base URL again and saves the host
 * through PrefsUtils. Every path constant is relative, has no leading slash and is meant to be
 * appended to the base URL.
 */
package com.syraro.android.net;

import com.syraro.android.App;
import com.syraro.android.utils.PrefsUtils;

public class ApiConfig {

    /**
     * The prefix buildUrl uses; it is set in the constructor and again in each setHost call.
     */
    private String baseUrl;
    /**
     * volatile so that getInstance's unlocked first check cannot see a partly built instance.
     */
    private static volatile ApiConfig instance;
    /**
     * Starts out as DEFAULT_HOST; the forward reference works because DEFAULT_HOST is a
     * compile-time constant.
     */
    public String host=DEFAULT_HOST;

    /**
     * Ends with a slash, which is why none of the paths start with one.
     */
    public static final String DEFAULT_HOST =  "http://203.0.113.10:6666/";

    // 聊天室发送文本
    public static final String CHAT_SEND_TEXT = "v1/chat/sendTxt";
    // 检测手机号是否已经注册
    public static final String ACCOUNT_CHECK_REGISTERED = "v1/account/checkisregister";
    //-----账号管理模块
    // 发送注册验证码
    public static final String ACCOUNT_SEND_REG_SMS = "v1/account/sendregsms";
    // 核对注册验证码
    public static final String ACCOUNT_CHECK_CODE_BEFORE_REG = "v1/account/checkcodebeforereg";
    // 注册
    public static final String ACCOUNT_REGISTER = "v1/account/register";
    // 登录验证
    public static final String ACCOUNT_LOGIN = "v1/account/login";
    // 登出
    public static final String ACCOUNT_LOGOUT = "v1/account/logout";
    // 请求忘记密码发送验证码
    public static final String ACCOUNT_SEND_FORGOT_PASSWORD_SMS = "v1/account/sendforgotpasswordsms";
    // 重置密码
    public static final String ACCOUNT_RESET_PASSWORD = "v1/account/resetpassword";
    // 第三方登录
    public static final String ACCOUNT_THIRD_LOGIN = "v1/account/third";
    // 第三方注册
    public static final String ACCOUNT_THIRD_REGISTER = "v1/account/thirdregister";
    // 第三方注册V1
    public static final String ACCOUNT_THIRD_REGISTER_V1 = "v1/account/thirdregisterv1";
    // 设备绑定
    public static final String DEVICE_BIND = "v1/device/binddevice";
    // 检测注册信息
    public static final String ACCOUNT_CHECK_MOBILE = "v1/account/chkmobile";
    // 蓝牙日志上传
    public static final String BLUETOOTH_LOG_TRACK = "v1/bluetooth/logtrack";
    // 获取客服信息
    public static final String SYSTEM_GET_KF = "v1/system/getkf";
    // 追踪模式使用
    public static final String SYSTEM_TRACK_USE_MODE = "v1/system/trackusemode";
    // 追踪蓝牙状态
    public static final String SYSTEM_TRACK_BLUETOOTH = "v1/system/trackbluetooth";
    // 邮箱账号类
    // 检测邮箱是否已经注册
    public static final String EMAIL_CHECK_REGISTERED = "v1/email/checkisregister";
    // 发送注册验证码
    public static final String EMAIL_SEND_REG_SMS = "v1/email/sendregsms";
    // 核对注册验证码
    public static final String EMAIL_CHECK_CODE_BEFORE_REG = "v1/email/checkcodebeforereg";
    // 注册
    public static final String EMAIL_REGISTER = "v1/email/register";
    // 登录验证
    public static final String EMAIL_LOGIN = "v1/email/login";
    // 请求忘记密码发送验证码
    public static final String EMAIL_SEND_FORGOT_PASSWORD_SMS = "v1/email/sendforgotpasswordsms";
    // 重置密码
    public static final String EMAIL_RESET_PASSWORD = "v1/email/resetpassword";
    //----获取活动
    public static final String POPUP_GET = "v1/popup/getPopup";
    //----获取模式
    public static final String MODE_GET = "v1/mode/getMode";
    //----获取全局活动
    public static final String MODE_ACT_GET = "v1/modeact/getModeAct";
    // 应用统计
    public static final String SYSTEM_APP_TRACK = "v1/system/apptrack";
    // 图片点击统计
    public static final String POPUP_TRACK = "v1/popup/track";
    // 提交意见反馈
    public static final String SYSTEM_FEEDBACK = "v1/system/feedback";
    // 全局活动使用统计
    public static final String MODE_ACT_TRACK = "v1/modeact/track";

    //-----APP通用模块
    // 获取所有全局配置（游戏）
    public static final String SYSTEM_GET_CONFIG = "v1/system/getconfig";
    // 获取国家代码
    public static final String SYSTEM_GET_COUNTRY_CODE = "v1/system/getcountrycode";

    //-----用户账户资料模块
    // 更新用户昵称、头像，gstk，abtk，智力
    public static final String ACCOUNT_UPDATE_PROFILE = "v1/account/updateprofile";
    // 轮询获取系统消息
    public static final String SYSTEM_GET_MSG = "v1/system/getsystemmsg";
    //-----用户设备模块
    // 更新用户的设备信息
    public static final String DEVICE_UPDATE = "v1/device/updatedevice";
    // 系统消息设置已读
    public static final String SYSTEM_SET_MSG_READ = "v1/system/setmsgread";
    //-----成就
    //根据成就id领取奖杯
    public static final String ACCOUNT_ACH_1 = "v1/account/chengjiu1";
    //获取对应类型的成就信息及用户信息
    public static final String ACCOUNT_GET_INFO = "v1/account/getaccountinfo";
    //获取对应类型的成就信息
    public static final String ACCOUNT_GET_ACHIEVEMENTS = "v1/account/getmyach";
    /**
     * Relative path, like the others, combined with the base URL by buildUrl.
     */
    public static final String DEVICE_LIST_BY_UID = "v1/device/getdevicesbyuid";

    //-----OTA升级
    public static final String DEVICE_GET_MINE = "v1/device/getmydevice";

    public static final String SYSTEM_UPGRADE = "v1/system/upgrade";

    public static final String SYSTEM_GET_SWITCH = "v1/system/getSwitch";

    public static final  String ACCOUNT_CHENGJIU_25 = "v1/account/chengjiu25";
    /**
     *  发送注销验证码
     */
    public static final  String ACCOUNT_SEND_LOGOFF_SMS = "v1/account/sendlogoffsms";

    public static final  String DEVICE_GET_USE_DATA = "v1/device/getdeviceusedata";
    public static final  String SYSTEM_TRACK = "v1/system/track";
    /**
     * 修改设备名称
     */
    public static final String SYSTEM_UPDATE_DEVICE_NAME = "v1/system/updatedevicename";

    public static final  String ACCOUNT_AUTO_LOGOFF  = "v1/account/autologoff";

    public static final  String ACCOUNT_SUBMIT_LOGOFF  = "v1/account/submitlogoff";
    /**
     * 保存使用数据
     */
    public static  final String ACCOUNT_SET_USAGE_DATA="v1/account/setusagedata";
    /**
     * 获取使用数据
     */
    public static final String ACCOUNT_GET_USAGE_DATA="v1/account/getusagedata";
    /**
     * 系统更新
     */
    public static final String SYSTEM_UPDATE="v1/system/update";
    /**
     * 拒绝邀请
     */
    public static final String ACCOUNT_SET_REJECT_INVITE_STATUS="v1/account/setrejectinvitestatus";
    /**
     * 获取rejectInvite
     */
    public static final String ACCOUNT_GET_REJECT_INVITE_STATUS="v1/account/getrejectinvitestatus";
    /**
     * 编辑账户信息
     */
    public static final String ACCOUNT_EDIT="v1/account/editaccount";
    /**
     * 获取个人邀请记录
     */
    public static final String ACCOUNT_GET_INVITE_LOG="v1/account/getmyinvitelog";
    /**
     * 删除单条的邀请记录
     */
    public static final String ACCOUNT_DELETE_INVITE_LOG="v1/account/delsingleinvitelog";

    public static final String ACCOUNT_GET_BY_INVITE_CODE="v1/account/getaccountbyinvitecode";

    /**
     * 保存连接状态
     */
    public static final String ACCOUNT_SAVE_CONN_STATUS="v1/account/saveconnstatus";

    /**
     * 删除连接状态
     */
    public static final String ACCOUNT_DELETE_CONN_STATUS="v1/account/deleteconnstatus";

    /**
     * 获取连接状态
     */
    public static final String ACCOUNT_GET_CONN_STATUS="v1/account/getconnstatus";


    /**
     * The base URL is chosen once, when getInstance first runs, from App.debug at that moment;
     * only setHost changes it afterwards.
     */
    private ApiConfig() {
        if (App.debug) {
            baseUrl = host;
        } else {
            baseUrl = DEFAULT_HOST;
        }
    }

    /**
     * Double-checked locking: the first check avoids taking the lock once the instance exists, and
     * the second stops two threads that both saw null from each creating one.
     */
    public static ApiConfig getInstance() {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig();
                }
            }
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Plain concatenation with no separator added, so buildUrl("v1/account/login") gives the host,
     * a single slash and v1/account/login, and a path with a leading slash would produce a double
     * slash.
     */
    public String buildUrl(String path) {
        return baseUrl + path;
    }

    /**
     * Always true in non-debug builds, because both assignments put DEFAULT_HOST there; in debug
     * builds the host must match exactly, trailing slash included.
     */
    public boolean isDefaultHost() {
        return getBaseUrl().equals(DEFAULT_HOST);
    }

    /**
     * The host is stored and saved even in non-debug builds, but the base URL only changes when
     * App.debug is true.
     */
    public void setHost(String host) {
        this.host = host;
        this.baseUrl = App.debug ? host : DEFAULT_HOST;
        // Saved under the key host.
        PrefsUtils.putString("host",host);
    }
}
