package com.syraro.android;

/**
 * Holds shared int codes and string keys. Int codes only need to be unique among codes compared
 * against each other, and the string values are the literal lookup names.
 */
public class AppConstants {


    /**
     * GUIDE codes 0x7020–0x7022 share the 0x70xx range with the named keys of CHAT_EVENT (0x7000–0x7019),
     * so a new code in either group must be checked against both. BleController also posts CHAT_EVENT
     * keys 0x7020–0x7022 (written as numbers); they share these values but are never compared with
     * the GUIDE codes.
     */
    public static final int GUIDE_HOME1_TYPE = 0x7020;
    public static final String GUIDE_HOME1_KEY = "guide_home1";

    public static final int CTRL_GUIDE1_TYPE = 0x7021;
    public static final String CTRL_GUIDE1_KEY = "ctrl_guide1";

    public static final int CTRL_GUIDE2_TYPE = 0x7022;
    public static final String CTRL_GUIDE2_KEY = "ctrl_guide2";


    // 邀请好友引导
    public static final int INVITATION_GUIDE_TYPE = 0x8001;
    public static final String INVITATION_GUIDE_KEY = "guide_invitation";

    // 注册连续第几天
    public static final int REG_DAY_NUM_TYPE = 0x8002;
    /**
     * The key string is the lookup name itself. Keep "SAVA_REGDAYNUM" spelled as it is, or values
     * written under it will no longer be found.
     */
    public static final String REG_DAY_NUM_KEY = "SAVA_REGDAYNUM";

    // 用户昵称
    public static final int NICKNAME_TYPE = 0x8003;
    public static final String NICKNAME_KEY = "SAVE_NICKNAME";

    public static final int DEBUG_TYPE = 0x8004;
    /**
     * This is a compile-time constant, so code guarded by if (DEBUG_ENABLED) is left out of the
     * build while it stays false.
     */
    public static final boolean DEBUG_ENABLED = false;

    /*
        Pink Punch
     */
    public static final int PINK_PUNCH_TYPE = 0x8005;
    public static final String PINK_PUNCH_NAME = "Pink_Punch";

    /*
        Pink Punch 桃子
     */
    public static final int PEACHU_TYPE = 0x8006;
    public static final String PEACHU_NAME = "SyraRo_Peachu";

    /*
        Pink Punch 梦之兔兔
     */
    public static final int DREAM_BUNNY_TYPE = 0x8007;
    public static final String DREAM_BUNNY_NAME = "SyraRo_DreamBunny";

    public static final int APP_EVENT = 0x9000;
    public static final int LOGGED_IN_ELSEWHERE = 0x9001;
    public static final int INVITE_AUTO_REFUSED = 0x9002;
    public static final int EXIT_REQUESTED = 0x9003;
    public static final int EVENT_CODE_5 = 0x9004;
    public static final int TOY_NOT_CONNECTED = 0x9005;

    public static final int REMOTE_EXITED = 0x90056;
    public static final int INVITATION_OPENED = 0x90057;
    public static final int TOY_DISCONNECTED = 0x90058;

    public static final int ACT_EVENT = 0x5000;
    public static final int ACT_RECEIVED = 0x5001;
    public static final int ACT_CHOSEN = 0x5002;
    public static final int ACT_REPLAY = 0x5003;


    public static final String USER_INFO_KEY = "USER_INFO";
    public static final String EXTRA_INT_KEY = "EXTRA_INT";
    public static final String EXTRA_INT2_KEY = "EXTRA_INT2";
    public static final String APP_TAG = "CHBF-Android";
    public static final String EXTRA_STRING_KEY = "EXTRA_STRING";
    public static final String TEMP_DIR = "temps";
    public static final String EXTRA_TITLE_KEY = "EXTRA_TITLE";
    public static final String IMAGE_DIR = "images";
    public static final String EXTRA_VALUE_KEY = "EXTRA_VALUE";
    public static final String FILE_DIR = "files";
    public static final String EXTRA_HIDE_TOOLBAR_KEY = "EXTRA_HIDE_TOOLBAR";
    public static final String DETAIL_DIR = "details";
    public static final String EXTRA_OBJECT_KEY = "EXTRA_OBJECT";
    /**
     * STATE_CODE_0 is 0x8000, the value just below INVITATION_GUIDE_TYPE (0x8001). The 0x70xx codes
     * below are CHAT_EVENT and its keys; STATE_CODE_10 and STATE_CODE_18 are not used.
     */
    public static final int STATE_CODE_0 = 0x8000;
    public static final String EXTRA_FORM_KEY = "EXTRA_FORM";
    public static final int CHAT_EVENT = 0x7000;
    public static final String EXTRA_ID_KEY = "EXTRA_ID";
    public static final int INVITE_CANCELLED = 0x7001;
    public static final String BUNDLE_ID_KEY = "BUNDLE_ID";
    public static final int INVITE_REFUSED = 0x7002;
    public static final String MATCH_INFO_KEY = "MATCH_INFO";
    public static final int INVITE_ANSWERED = 0x7003;
    public static final String HOST_TEAM_ID_KEY = "HOST_TEAM_ID";
    public static final int INVITE_RECEIVED = 0x7004;
    public static final String GUEST_TEAM_ID_KEY = "GUEST_TEAM_ID";
    public static final int PARTNER_HARDWARE = 0x7005;
    public static final String HOST_NAME_KEY = "HOST_NAME";
    public static final int OTHER_DEVICE_LOGIN = 0x7006;
    public static final String GUEST_NAME_KEY = "GUEST_NAME";
    public static final int PARTNER_DISCONNECTED = 0x7007;
    public static final String HOST_ICON_KEY = "HOST_ICON";
    public static final int CHAT_MESSAGE = 0x7008;
    public static final String GUEST_ICON_KEY = "GUEST_ICON";
    public static final int STATE_CODE_10 = 0x7009;

    //AndroidManifest 文件中的 provider authorities 值
    public static final String FILE_PROVIDER_AUTHORITY = "com.sz.chbf.fileprovider";

    /**
     * The hex digits step like decimal digits: 0x7009 is followed by 0x7010, so 0x700A–0x700F are
     * never used. MIND_GAME_END (0x7019) is the last named one before GUIDE_HOME1_TYPE (0x7020).
     */
    public static final int AUDIO_INVITE = 0x7010;
    public static final String ANDROID_GZ_CHANNEL = "android_gz_1";

    public static final int AUDIO_REFUSED = 0x7011;
    public static final String AGREEMENT_KEY = "Agreement";

    public static final int AUDIO_ANSWERED = 0x7012;
    /**
     * This is the string "2", not an int, so compare it with equals against string values.
     */
    public static final String TWO_VALUE = "2";

    public static final int AUDIO_CLOSED = 0x7013;
    public static final String INVITE_STATUS_KEY = "InviteStatus";


    public static final int AUDIO_GAME_LEVEL = 0x7014;
    public static final String DEVICE_MAC_KEY = "device_mac";


    public static final int AUDIO_GAME_END = 0x7015;
    public static final String SUPPORT_PHONE_KEY = "kf_phone";

    public static final int AUDIO_GAME_START = 0x7016;
    public static final String SUPPORT_WECHAT_KEY = "kf_wechat";

    public static final int STATE_CODE_18 = 0x7017;
    public static final String SUPPORT_EMAIL_KEY = "kf_email";

    public static final int MIND_GAME_START = 0x7018;
    public static final String INTERNATIONAL_KEY = "international";

    public static final int MIND_GAME_END = 0x7019;
    public static final String HOME_POP_ID2_KEY = "HOME_POP_ID2";
}
