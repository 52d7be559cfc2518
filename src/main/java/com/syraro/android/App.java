/*
 * The application object holds process-wide state for every screen: the singleton set in onCreate,
 * a registry of open activities, the home screen that Router forwards to, and the cached user and
 * server config. onCreate reads an optional host override first, then initialises the HTTP client,
 * the default font and Bluetooth. The user is read lazily from prefs under "USER_INFO" and then
 * cached, so saveUserInfo updates both copies while setUserInfo updates memory only. The static
 * accessors read instance, so they only work once onCreate has run.
 */
package com.syraro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.lzy.okgo.OkGo;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.ui.home.MainActivity;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * The application: holds the logged-in user, the server config and the open activities.
 */
public class App extends Application {

    /**
     * When true, ApiConfig uses the host given to setHost instead of DEFAULT_HOST.
     */
    public static boolean debug = false;

    /**
     * Null until onCreate runs; getContext and getAppResources return or dereference it directly.
     */
    private static App instance;
    /**
     * Screens register here through addActivity and leave through removeActivity; finishActivity
     * and exitApp work only on what is registered.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity currentActivity;
    /**
     * Target of both Router calls; it stays null until setMainActivity is called.
     */
    private static MainActivity mainActivity;

    private UserInfo userInfo;
    private ConfigModel.ConfigBean config;
    /**
     * Milliseconds since the epoch, first set when the object is built and reset on each
     * onBleConnected call.
     */
    private long useStartTime = System.currentTimeMillis();
    private final Router router = new Router();
    public boolean showFloatingView;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so the static accessors work for any code reached from here on.
        instance = this;
        // The server for this machine (system property "syraro.host", e.g. http://127.0.0.1:8080/).
        String host = System.getProperty("syraro.host");
        // An absent or empty property leaves debug false and the API host untouched.
        if (!TextUtils.isEmpty(host)) {
            debug = true;
            ApiConfig.getInstance().setHost(host);
        }
        OkGo.getInstance().init(this);
        // Every inflated view passes through the Calligraphy interceptor, which applies the font
        // path stored in R.string.font as the default.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font)).build()))
                .build());
        BleManager.getInstance().init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Matches the exact class only, so subclasses are not finished:
     * finishActivity(SplashActivity.class) leaves an open FastStartActivity running.
     */
    public static void finishActivity(Class<?> cls) {
        // Loops over a copy so the registry can change, for instance through removeActivity, while
        // the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * Closes every open screen; the process stays.
     */
    public static void exitApp(Activity activity) {
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        // Also finishes the caller, even if it was never added to the registry.
        activity.finish();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Clears the user (memory and prefs) and logs out of the chat server; opens nothing.
     */
    public static void logout(Activity activity) {
        CommonUtils.clearUser();
        BleController.getInstance().logoutChat();
    }

    public UserInfo getUserInfo() {
        // When prefs hold no user this stays null, so each later call reads prefs again.
        if (userInfo == null) {
            userInfo = PrefsUtils.getObject("USER_INFO", UserInfo.class);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Memory only, so after a restart getUserInfo returns whatever was last saved to prefs.
        this.userInfo = userInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A null user removes the prefs key, because putObject deletes on null.
        PrefsUtils.putObject("USER_INFO", userInfo);
    }

    public boolean isLogin() {
        UserInfo user = getUserInfo();
        // A stored user without a non-empty token does not count as logged in.
        return user != null && !TextUtils.isEmpty(user.token);
    }

    public ConfigModel.ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigModel.ConfigBean config) {
        this.config = config;
    }

    /**
     * The account uid.
     */
    public String getUid() {
        UserInfo user = getUserInfo();
        // Null when there is no user or the user has no account.
        return user == null || user.account == null ? null : user.account.uid;
    }

    public long getUseStartTime() {
        return useStartTime;
    }

    public void onBleConnected() {
        useStartTime = System.currentTimeMillis();
    }

    /**
     * The optional info sent when joining a voice channel: the user's id.
     */
    public String getOptionalInfo() {
        return getUid();
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public Router getRouter() {
        return router;
    }

    /**
     * Hands control requests on to the home screen.
     */
    public class Router {
        public void startControl(Activity activity, String model) {
            // Needs setMainActivity to have been called first, or mainActivity is null here.
            mainActivity.openControlActivity(activity, model);
        }

        public void startRemoteControl(Activity activity, UserInfo.AccountBean account) {
            mainActivity.openRemoteInvitation(activity, account);
        }
    }
}
