/*
 * Drives the device-control screen, where a slider panel and an animation player set a strength,
 * either for a local device alone or together with a remote partner whose account arrives in the
 * launching intent. initViews reads the intent extras, fixes controlMode, arranges the views,
 * registers the connection with the server and may show a one-time gesture guide, and onStart
 * wires the chat popup. Acts chosen here or received through EventBus are shown as web pages,
 * Lottie animations or images. Their Base64 JSON scripts feed a one-second CountDownTimer that
 * writes strengths into animPlayerLayout until the user moves the panel. Leaving a remote session
 * runs through showExitDialog and deleteConnectStatus, whose server callback finishes the
 * activity.
 */
package com.syraro.android.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.hyphenate.chat.EMClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.syraro.android.AppConstants;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.ActModel;
import com.syraro.android.models.ChengjiuGet2;
import com.syraro.android.models.ChengjiuModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.ui.home.InvitationActivity;
import com.syraro.android.ui.other.WebJsActivity;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.ImageLoader;
import com.syraro.android.utils.JsonUtils;
import com.syraro.android.views.AnimPlayerLayout2;
import com.syraro.android.views.AnimView;
import com.syraro.android.views.AudioLayoutV2;
import com.syraro.android.views.ChatLayout;
import com.syraro.android.views.CtrlHeadLayout;
import com.syraro.android.views.CtrlPanel;
import com.syraro.android.views.PrinterTextView;
import com.syraro.android.views.RightActLayout;
import com.syraro.android.views.ScaleImageLoadingButton;
import com.yanzhenjie.permission.AndPermission;

import lib.log.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Overrides getLayoutId, initViews and onEvent of SuperBaseActivity and uses its currentActivity,
 * isActive and dialog helpers. All session state (partner, mode, pending act, script timer,
 * dialogs) lives in the fields below for the life of one screen.
 */
public class CtrlActivityV2 extends SuperBaseActivity {

    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.animPlayerLayout)
    AnimPlayerLayout2 animPlayerLayout;
    @BindView(R.id.maskView)
    AnimView maskView;
    @BindView(R.id.audioLayout)
    AudioLayoutV2 audioLayout;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    /**
     * Raw EXTRA_STRING of the launching intent, read only in remote mode and forwarded unchanged
     * to audioLayout.setup, AudioActivity and MindActivity. deviceLabel starts from the same extra
     * but is replaced in remote mode.
     */
    String intentString;
    /**
     * remoteAccount is set only when the intent carried EXTRA_OBJECT, and most branches test it
     * for null to tell a remote session from local use. localAccount is the signed-in user's
     * account from App.
     */
    UserInfo.AccountBean remoteAccount, localAccount;
    /**
     * Stays 0 when the intent has no EXTRA_OBJECT; otherwise EXTRA_INT, defaulting to 1. Mode 1
     * names the device from the partner's account, other remote modes lock the panel, and mode 2
     * also turns act choosing and the flash button into lock prompts and cannot start games.
     */
    int controlMode;
    /**
     * Name handed to animPlayerLayout.init: EXTRA_STRING in local mode, a name from the partner's
     * device type in mode 1, or BleController's device name in other remote modes.
     */
    String deviceLabel;
    @BindView(R.id.chatLayout)
    ChatLayout chatLayout;
    @BindView(R.id.llChatMsgPop)
    LinearLayout llChatMsgPop;
    @BindView(R.id.sbMessageText)
    ScaleImageLoadingButton sbMessageText;
    @BindView(R.id.lavAct)
    LottieAnimationView lavAct;
    @BindView(R.id.lavFlash)
    LottieAnimationView lavFlash;
    @BindView(R.id.ivActBigImage)
    ImageView ivActBigImage;
    @BindView(R.id.rlActLayout)
    RelativeLayout rlActLayout;
    @BindView(R.id.ctrlPanel)
    CtrlPanel ctrlPanel;
    @BindView(R.id.rightActLayout)
    RightActLayout rightActLayout;
    // Filled by CtrlActivity_ViewBinding.
    ScaleImageLoadingButton sbFairground, sbGeneral;
    LinearLayout llPlayGround;
    RelativeLayout rlDefaultBottom, rlHeaderLayout;
    CtrlHeadLayout ctrlHeadLayout;
    /**
     * Last act passed to playActivity. Event ACT_REPLAY replays it, so it must be set before that event
     * arrives.
     */
    ActModel.DataBean pendingAct;
    /**
     * Holds the running script timer, or the last one started; cancelVibrationTimer does not clear
     * it, so cancelling twice is harmless.
     */
    CountDownTimer vibrationTimer;
    /**
     * Null until showUseDialog first builds it; after that the panel's lock callback reshows the
     * same dialog for 4 seconds.
     */
    Dialog unlockDialog;
    long lastEventTime;
    /**
     * Set only when the user confirms the exit dialog. deleteConnectStatus sends the partner a
     * disconnect chat message only when it is true, so a disconnect started by the partner's own
     * event sends nothing back.
     */
    boolean disconnectRequested = false;
    /**
     * Keeps the device-unlink dialog from event TOY_NOT_CONNECTED to one showing per activity; it is never
     * reset.
     */
    boolean unlinkDialogShown = false;
    /**
     * The pending fade-out of the chat popup. A newer message replaces it, so only the last one
     * hides the popup.
     */
    Runnable hideMessagePop;

    /**
     * Reports an act use to the tracking endpoint with action, mode and actid. Both callbacks are
     * empty, so a failed request is ignored and nothing waits for the reply. Callers pass "send"
     * when an act goes out and "shock" when it is replayed.
     */
    private void sendActTrack(String action, String mode, String actid) {
        String url = ApiConfig.getInstance().buildUrl("v1/modeact/track");
        SignModel signModel = new SignModel(url, false, false,
                "action", action,
                "mode", mode,
                "actid", actid
        );
        PostRequest<ErrorModel> postRequest = OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);
        postRequest.execute(new SignedCallback<ErrorModel>(signModel) {
            @Override
            public void onFailure(ErrorModel errorModel) {
            }

            @Override
            public void onDataParsed(ErrorModel baseModel) {
            }
        });
    }

    // Decodes the Base64 JSON script of an activity and turns it into one strength value per second.
    private void startVibrationFromJson(ActModel.DataBean pendingAct) {
        // Every caller cancels the old timer first and passes an act whose code holds the script.
        // Any failure (bad Base64, missing isLoop or maxTime, a digit key whose value is not an
        // object with an int strength) drops to the catch, prints the trace and starts no timer.
        // The parameter shadows the pendingAct field.
        try {
            // The decoded bytes become a String in the platform default charset before JSON
            // parsing.
            String decodedString = new String(Base64.decode(pendingAct.code.getBytes(), Base64.DEFAULT));

            Logger.e(decodedString);
            JSONObject jsonObject = new JSONObject(decodedString);
            boolean isLoop = jsonObject.getBoolean("isLoop");

            int maxTime = jsonObject.getInt("maxTime");
            // The timer runs for (maxTime + 2) seconds, counted in int milliseconds.
            if (maxTime > Integer.MAX_VALUE / 1000 - 2) {
                // Integer.MAX_VALUE / 1000 - 2 is 2147481, the largest maxTime for which (maxTime
                // + 2) * 1000 still fits an int: 2147483 * 1000 = 2147483000. Anything larger is
                // logged and abandoned before any list or timer is built.
                Logger.e("maxTime out of range: " + maxTime);
                return;
            }
            Map<Integer, Integer> events = new HashMap<>();

            // All-digit keys are offsets in seconds, each mapped to its strength; keys such as
            // isLoop and maxTime are only logged. Offsets above maxTime are stored but never read
            // by the fill loop below.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                jsonObject.get(key);
                // Integer.valueOf strips leading zeros, so keys "7" and "007" both land on second
                // 7 and whichever is iterated last wins.
                if (isNumeric(key)) {
                    JSONObject event = jsonObject.getJSONObject(key);
                    events.put(Integer.valueOf(key), event.getInt("strength"));
                } else {
                    Logger.e(key);
                }
            }
            // Fills one value per second from 0 to maxTime, carrying the last set strength forward
            // through gaps. Example: maxTime 4 with keys "0" strength 20 and "2" strength 60 gives
            // [20, 20, 60, 60, 60]. A negative maxTime leaves the list empty.
            ArrayList<Integer> strengths = new ArrayList<>();
            int current = 0;
            for (int i = 0; i <= maxTime; i++) {
                if (events.containsKey(i)) {
                    current = events.get(i);
                }
                strengths.add(current);
            }
            // Passes size + 1, that is maxTime + 2 seconds, so the timer runs one tick past the
            // last index and that tick restores the original strength. In the example above the
            // timer gets 6 and runs 6000 ms.
            startVibrationTimer(isLoop, strengths.size() + 1, strengths);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Layout inflated by the base class before initViews; every view field bound here must exist
     * in it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ctrl_v2;
    }

    @Override
    protected void initViews() {
        // Read before branching because both branches report the use mode with
        // localAccount.device.deviceId.
        localAccount = App.getInstance().getUserInfo().account;
        deviceLabel = getIntent().getStringExtra("EXTRA_STRING");
        if (getIntent().hasExtra("EXTRA_OBJECT")) {
            remoteAccount = (UserInfo.AccountBean) getIntent().getSerializableExtra("EXTRA_OBJECT");
            // The default 1 applies when EXTRA_OBJECT is present but EXTRA_INT is not.
            controlMode = getIntent().getIntExtra("EXTRA_INT",
                    1);
            if (controlMode == 1) {
                // The type or the deviceType field picks the name, tested in order, and an account
                // matching neither gets the third name. Example: type "tuzi" with deviceType "2"
                // already passes the first test, because "2" matches, and gets the first name.
                if ("taozi".equals(remoteAccount.device.type) || "2".equals(remoteAccount.device.deviceType)) {
                    deviceLabel = "SyraRo_Peachu";
                } else if ("tuzi".equals(remoteAccount.device.type) || "3".equals(remoteAccount.device.deviceType)) {
                    deviceLabel = "SyraRo_DreamBunny";
                } else {
                    deviceLabel = "Pink_Punch";
                }
            } else {
                // Non-1 remote modes take the name BleController reports for the locally connected
                // device instead of the partner's.
                deviceLabel = BleController.getInstance().getDeviceName();
            }
            // The popup becomes VISIBLE but fully transparent, so onNewMessage can show it by
            // animating alpha alone.
            llChatMsgPop.setVisibility(View.VISIBLE);
            llChatMsgPop.setAlpha(0f);
            animPlayerLayout.init(maskView, this,
                    remoteAccount != null ? remoteAccount.uid : null, controlMode, deviceLabel);

            if (controlMode == 1) {
                Logger.log("控制方---------------");
                ivAvatar.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrlAsBackground(currentActivity, ivAvatar, remoteAccount.smallAvatar);
                audioLayout.setVisibility(View.VISIBLE);
                llChatMsgPop.setAlpha(0);
                chatLayout.setVisibility(View.INVISIBLE);
            } else {
                // Locking the panel here means strength changes from this side are blocked until
                // the panel is unlocked.
                ctrlPanel.setLock(true);
                Logger.log("被控制方---------------");
                ivAvatar.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrlAsBackground(currentActivity, ivAvatar, remoteAccount.smallAvatar);
                chatLayout.setVisibility(View.INVISIBLE);
                audioLayout.setVisibility(View.VISIBLE);
            }
            intentString = getIntent().getStringExtra("EXTRA_STRING");
            // inviteCode must parse as an int, or Integer.valueOf throws NumberFormatException and
            // initViews stops here.
            audioLayout.setup(this, intentString, remoteAccount.uid, Integer.valueOf(remoteAccount.inviteCode));
            audioLayout.setViewClickListener(new AudioLayoutV2.ViewClickListener() {
                @Override
                public void onClick(View view) {
                    showChatLayout();
                }
            });
            // Registers the pairing with the server; deleteConnectStatus removes it when the
            // session ends.
            saveConnectStatus(remoteAccount.uid);
            rightActLayout.setVisibility(View.VISIBLE);
            trackUseMode(localAccount.device.deviceId, "remote");
        } else {
            // remoteAccount has not been assigned, so the player receives a null uid, controlMode
            // 0 and the label from EXTRA_STRING; all partner views are hidden.
            animPlayerLayout.init(maskView, this, remoteAccount != null ? remoteAccount.uid : null, controlMode, deviceLabel);
            rightActLayout.setVisibility(View.GONE);
            ivAvatar.setVisibility(View.GONE);
            lavFlash.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            llChatMsgPop.setVisibility(View.GONE);
            chatLayout.setVisibility(View.INVISIBLE);
            trackUseMode(localAccount.device.deviceId, "local");
            // Local use unlocks the panel, unlike the locked non-1 remote modes.
            ctrlPanel.setLock(false);
        }
        setGuideMode(0.5f, 1f, 0, R.mipmap.a_zhuce_xuankuang, View.INVISIBLE);
        // The language code picks the highlighted fragment and color pairs in both guides; any
        // code other than the four tested falls to the English pairs.
        String type = CommonUtils.getMyLanguage();
        // The two-step guide runs only in local mode and only when CommonUtils.isFirst reports key
        // ctrl_guide1 as first.
        if (controlMode == 0 && CommonUtils.isFirst("ctrl_guide1")) {
            FrameLayout flGuide = findViewById(R.id.flGuide);
            flGuide.setVisibility(View.VISIBLE);
            // The bottom text area is faded in while the guide overlay is shown.
            findViewById(R.id.llBottomTextLayout).animate().alpha(1f).start();


            LottieAnimationView lottieAnimationViewFace = findViewById(R.id.lottieAnimationViewFace);
            lottieAnimationViewFace.setImageAssetsFolder("ctrl/guide/icon-face-lottie/images");
            lottieAnimationViewFace.setAnimation("ctrl/guide/icon-face-lottie/icon-face-lottie.json");
            LottieAnimationView lottieAnimationViewGuide = findViewById(R.id.lottieAnimationViewGuide);
            LottieAnimationView lottieAnimationViewGuide2 = findViewById(R.id.lottieAnimationViewGuide2);
            PrinterTextView printerTextView = findViewById(R.id.printerTextView);
            lottieAnimationViewGuide.setImageAssetsFolder("ctrl/guide/swipe-up-down-guide-lottie/images");
            lottieAnimationViewGuide.setAnimation("ctrl/guide/swipe-up-down-guide-lottie/swipe-up-down-guide-lottie.json");
            // Each guide step sets the string to type, sets its fragment and color pairs, then
            // calls startTyping; later steps repeat this order on the same printerTextView.
            printerTextView.configurePrint(getString(R.string.swipe_up_down_guide), 100, "|");
            if (type.equals("zh-CN")) {
                printerTextView.setColorText("操控面板", "#FFD85F", "屏幕任意位置", "#88FCFF",
                        "上下滑动", "#88FCFF",
                        "调整强度", "#FFD85F");
            } else if (type.equals("zh-TW")) {
                printerTextView.setColorText("操控面板", "#FFD85F", "屏幕任意位置", "#88FCFF",
                        "上下滑動", "#88FCFF",
                        "調整強度", "#FFD85F");
            } else if (type.equals("ja-JP")) {
                printerTextView.setColorText("操作パネルだ", "#FFD85F", "画面上のどこにでも指を置", "#88FCFF",
                        "上下にス", "#88FCFF",
                        "調節する", "#FFD85F");
            } else if (type.equals("ru-RU")) {
                printerTextView.setColorText("игрушкой Лунокса", "#FFD85F", "вниз по экрану", "#88FCFF",
                        "чтобы изменить", "#88FCFF",
                        "сложность игры", "#FFD85F");
            } else {
                printerTextView.setColorText("Toy control panel", "#FFD85F", "slide", "#88FCFF",
                        "up and down anywhere on the screen", "#88FCFF",
                        "intensity", "#FFD85F");
            }

            printerTextView.startTyping();

            // The second animation starts transparent so it stays hidden under the first until the
            // first is tapped.
            lottieAnimationViewGuide2.setAlpha(0);
            // Steps advance by taps: tapping step one fades it out and loads step two, whose own
            // tap listener is attached only at that moment, so step two cannot be skipped to.
            lottieAnimationViewGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lottieAnimationViewGuide.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lottieAnimationViewGuide.setVisibility(View.GONE);
                        }
                    }).start();

                    // The next animation fades in while its assets load; the tapped one fades out
                    // and then goes GONE so it no longer takes taps.
                    lottieAnimationViewGuide2.animate().alpha(1).start();
                    lottieAnimationViewGuide2.setImageAssetsFolder("ctrl/guide/swipe-left-right-guide-lottie/images");
                    lottieAnimationViewGuide2.setAnimation("ctrl/guide/swipe-left-right-guide-lottie/swipe-left-right-guide-lottie.json");
                    printerTextView.configurePrint(getString(R.string.swipe_left_right_guide), 100, "|");
                    if (type.equals("zh-CN")) {
                        printerTextView.setColorText("屏幕任意位置", "#88FCFF", "左右滑动", "#88FCFF",
                                "切换模式",
                                "#FFD85F");
                    } else if (type.equals("zh-TW")) {
                        printerTextView.setColorText("屏幕任意位置", "#88FCFF", "左右滑動", "#88FCFF",
                                "切換模式",
                                "#FFD85F");
                    } else if (type.equals("ja-JP")) {
                        printerTextView.setColorText("画面上のどこにでも指を置", "#88FCFF", "左右のス", "#88FCFF",
                                "切替",
                                "#FFD85F");
                    } else if (type.equals("ru-RU")) {
                        printerTextView.setColorText("вправо по экрану", "#88FCFF", "чтобы изменить", "#88FCFF",
                                "режим игры",
                                "#FFD85F");
                    } else {
                        printerTextView.setColorText("swipe", "#88FCFF", "left or right anywhere on the screen", "#88FCFF",
                                "modes",
                                "#FFD85F");
                    }

                    printerTextView.startTyping();

                    // The last tap fades the whole overlay, then sets it GONE so it stops covering
                    // the controls.
                    lottieAnimationViewGuide2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flGuide.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    flGuide.setVisibility(View.GONE);
                                }
                            }).start();
                        }
                    });
                }
            });

        }

        // Remote modes get a three-step guide under its own key ctrl_guide2, so each guide shows
        // once independently; the two branches never both run because one needs controlMode 0 and
        // the other not.
        if (controlMode != 0 && CommonUtils.isFirst("ctrl_guide2")) {
            FrameLayout flGuide = findViewById(R.id.flGuide);
            flGuide.setVisibility(View.VISIBLE);
            findViewById(R.id.llBottomTextLayout).animate().alpha(1f).start();


            LottieAnimationView lottieAnimationViewFace = findViewById(R.id.lottieAnimationViewFace);
            lottieAnimationViewFace.setImageAssetsFolder("ctrl/guide/icon-face-lottie/images");
            lottieAnimationViewFace.setAnimation("ctrl/guide/icon-face-lottie/icon-face-lottie.json");
            LottieAnimationView lottieAnimationViewGuide = findViewById(R.id.lottieAnimationViewGuide);
            LottieAnimationView lottieAnimationViewGuide2 = findViewById(R.id.lottieAnimationViewGuide2);
            PrinterTextView printerTextView = findViewById(R.id.printerTextView);
            lottieAnimationViewGuide.setImageAssetsFolder("ctrl/guide/swipe-up-down-guide-lottie/images");
            lottieAnimationViewGuide.setAnimation("ctrl/guide/swipe-up-down-guide-lottie/swipe-up-down-guide-lottie.json");
            printerTextView.configurePrint(getString(R.string.swipe_up_down_guide), 100, "|");
            if (type.equals("zh-CN")) {
                printerTextView.setColorText("操控面板", "#FFD85F", "屏幕任意位置", "#88FCFF",
                        "上下滑动", "#88FCFF",
                        "调整强度", "#FFD85F");
            } else if (type.equals("zh-TW")) {
                printerTextView.setColorText("操控面板", "#FFD85F", "屏幕任意位置", "#88FCFF",
                        "上下滑動", "#88FCFF",
                        "調整強度", "#FFD85F");
            } else if (type.equals("ja-JP")) {
                printerTextView.setColorText("操作パネルだ", "#FFD85F", "画面上のどこにでも指を置", "#88FCFF",
                        "上下にス", "#88FCFF",
                        "調節する", "#FFD85F");
            } else if (type.equals("ru-RU")) {
                printerTextView.setColorText("игрушкой Лунокса", "#FFD85F", "вниз по экрану", "#88FCFF",
                        "чтобы изменить", "#88FCFF",
                        "сложность игры", "#FFD85F");
            } else {
                printerTextView.setColorText("Toy control panel", "#FFD85F", "slide", "#88FCFF",
                        "up and down anywhere on the screen", "#88FCFF",
                        "intensity", "#FFD85F");
            }

            printerTextView.startTyping();
            LottieAnimationView lottieAnimationViewGuide3 = findViewById(R.id.lottieAnimationViewGuide3);

            // Steps two and three start transparent and are revealed in turn by taps on the step
            // before.
            lottieAnimationViewGuide2.setAlpha(0);
            lottieAnimationViewGuide3.setAlpha(0);
            lottieAnimationViewGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lottieAnimationViewGuide.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lottieAnimationViewGuide.setVisibility(View.GONE);
                        }
                    }).start();

                    lottieAnimationViewGuide2.animate().alpha(1).start();
                    lottieAnimationViewGuide2.setImageAssetsFolder("ctrl/guide/swipe-left-right-guide-lottie/images");
                    lottieAnimationViewGuide2.setAnimation("ctrl/guide/swipe-left-right-guide-lottie/swipe-left-right-guide-lottie.json");
                    printerTextView.configurePrint(getString(R.string.swipe_left_right_guide), 100, "|");
                    if (type.equals("zh-CN")) {
                        printerTextView.setColorText("屏幕任意位置", "#88FCFF", "左右滑动", "#88FCFF",
                                "切换模式",
                                "#FFD85F");
                    } else if (type.equals("zh-TW")) {
                        printerTextView.setColorText("屏幕任意位置", "#88FCFF", "左右滑動", "#88FCFF",
                                "切換模式",
                                "#FFD85F");
                    } else if (type.equals("ja-JP")) {
                        printerTextView.setColorText("画面上のどこにでも指を置", "#88FCFF", "左右のス", "#88FCFF",
                                "切替",
                                "#FFD85F");
                    } else if (type.equals("ru-RU")) {
                        printerTextView.setColorText("вправо по экрану", "#88FCFF", "чтобы изменить", "#88FCFF",
                                "режим игры",
                                "#FFD85F");
                    } else {
                        printerTextView.setColorText("swipe", "#88FCFF", "left or right anywhere on the screen", "#88FCFF",
                                "modes",
                                "#FFD85F");
                    }

                    printerTextView.startTyping();

                    lottieAnimationViewGuide2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lottieAnimationViewGuide2.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    lottieAnimationViewGuide2.setVisibility(View.GONE);
                                }
                            }).start();
                            // Step three introduces the flash button, with its own string resource
                            // and fragment pairs.
                            lottieAnimationViewGuide3.animate().alpha(1).start();
                            lottieAnimationViewGuide3.setImageAssetsFolder("ctrl/guide/flash-guide-lottie/images");
                            lottieAnimationViewGuide3.setAnimation("ctrl/guide/flash-guide-lottie/flash-guide-lottie.json");
                            printerTextView.configurePrint(getString(R.string.swipe_falsh_show), 100, "|");
                            if (type.equals("zh-CN")) {
                                printerTextView.setColorText("闪电刺激", "#FFD85F", "瞬间暂停", "#88FCFF",
                                        "最高", "#88FCFF",
                                        "调戏对方",
                                        "#FFD85F");
                            } else if (type.equals("zh-TW")) {
                                printerTextView.setColorText("閃電刺激", "#FFD85F", "瞬間暫停", "#88FCFF",
                                        "最高", "#88FCFF",
                                        "調戲對方",
                                        "#FFD85F");
                            } else if (type.equals("ja-JP")) {
                                printerTextView.setColorText("ライトニングの刺激", "#FFD85F", "一時停止", "#88FCFF",
                                        "最大", "#88FCFF",
                                        "最適なおもちゃ",
                                        "#FFD85F");
                            } else if (type.equals("ru-RU")) {
                                printerTextView.setColorText("вправо по экрану", "#88FCFF", "чтобы изменить", "#88FCFF",
                                        "режим игры",
                                        "#FFD85F");
                            } else {
                                printerTextView.setColorText("Lightning stimulus", "#FFD85F", "momentarily pause", "#88FCFF",
                                        "maximum", "#88FCFF",
                                        "flirt with your partner",
                                        "#FFD85F");
                            }
                            printerTextView.startTyping();

                            lottieAnimationViewGuide3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flGuide.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            flGuide.setVisibility(View.GONE);
                                        }
                                    }).start();
                                }
                            });

                        }
                    });
                }
            });

        }

        // Panel gestures: vertical drags report progress, horizontal swipes change the pattern,
        // and a touch on the locked panel calls lock.
        ctrlPanel.setCtrlListener(new CtrlPanel.CtrlListener() {
            @Override
            public void onProgress(int progress) {
                // Cancels any scripted act first so the script's next tick cannot overwrite the
                // value the user just set.
                cancelVibrationTimer();
                animPlayerLayout.setProgressValue(progress);
            }

            @Override
            public void left() {
                // A left swipe plays the next pattern and a right swipe the previous one.
                animPlayerLayout.playNext();
            }

            @Override
            public void lock() {
                // The stored dialog is reshown for 4 seconds when it exists and is hidden; when
                // none exists yet, or it is already showing, showUseDialog builds a new one and
                // stores it.
                if (unlockDialog != null && !unlockDialog.isShowing()) {
                    unlockDialog.show();
                    // The no-argument Handler binds to the calling thread's looper, so the
                    // dismissal runs on the same UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked because the user may already have closed the dialog within
                            // the 4000 ms.
                            if (unlockDialog != null && unlockDialog.isShowing()) {
                                unlockDialog.dismiss();
                            }
                        }
                    }, 4000);
                } else {
                    showUseDialog();
                }
            }

            @Override
            public void right() {
                animPlayerLayout.playPrevious();
            }
        });
        // The player reports resets and status changes back here; setProgress is left empty.
        animPlayerLayout.setAnimPlayerListener(new AnimPlayerLayout2.AnimPlayerListener() {
            @Override
            public void reset() {
                // A player reset also stops any scripted strength sequence.
                cancelVibrationTimer();
            }

            @Override
            public void setProgress(int progress) {

            }

            @Override
            public void onStatusChanged(int valueType) {
                // Status 200008 plays the first half of the flash animation and shows the player
                // view; 200007 plays the second half.
                if (valueType == 200008) {
                    lavFlash.setMinAndMaxProgress(0.0f, 0.5f);
                    lavFlash.playAnimation();
                    animPlayerLayout.showView();
                } else if (valueType == 200007) {
                    // The closing half runs only when the flash animation has moved off 0, so a
                    // 200007 with no opening half before it does nothing.
                    if (lavFlash.getProgress() != 0) {
                        Logger.log("=====SliderStatusFlash2=======");
                        lavFlash.setMinAndMaxProgress(0.5f, 1f);
                        lavFlash.playAnimation();
                    }
                }
            }
        });
        // When an act animation ends on its own, its overlay and view are hidden, matching what a
        // tap on lavAct does.
        lavAct.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlActLayout.setVisibility(View.GONE);
                lavAct.setVisibility(View.GONE);
            }
        });
        // A Lottie file that fails to load or parse is reported in a dialog instead of leaving an
        // empty overlay.
        lavAct.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                result.printStackTrace();
                showSimpleDialog("Lottie 文件解析错误！", getString(R.string.ok));
            }
        });
    }

    /**
     * Requires remoteAccount. deleteConnectStatus starts the server call whose callback finishes
     * the activity, then the chat conversation with the partner is deleted through EMClient.
     */
    private void disconnectRemote() {
        deleteConnectStatus();
        EMClient.getInstance().chatManager().deleteConversation(remoteAccount.uid, true);
    }

    private void setGuideMode(float fairgroundAlpha, float generalAlpha, int fairgroundHat, int generalHat, int fairgroundHatVisibility) {
    }

    /**
     * Calls the timer's onFinish, then cancel stops further ticks; the field keeps the old timer.
     */
    private void cancelVibrationTimer() {
        if (vibrationTimer != null) {
            Logger.log("--------------取消自动震动-------------");
            vibrationTimer.onFinish();
            vibrationTimer.cancel();
        }
    }

    /**
     * Without a partner, or in mode 2, offers an invitation instead; InvitationActivity opens only
     * from the dialog's confirm button. Otherwise opens AudioActivity with EXTRA_INT fixed at 1,
     * whereas the AUDIO_GAME_START event passes controlMode.
     */
    private void onAudioPermissionGranted(List<String> permissions) {
        if (remoteAccount == null || controlMode == 2) {
            showConfirmDialogNew(getString(R.string.invite_connect), getString(R.string.interactive_game),
                    getString(R.string.determine),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(currentActivity, InvitationActivity.class));
                            overridePendingTransition(R.anim.dialog_model_in, R.anim.dialog_model_out);
                        }
                    });
            return;
        }
        Intent intentAudio = new Intent(currentActivity, AudioActivity.class);
        intentAudio.putExtra("EXTRA_STRING", intentString);
        intentAudio.putExtra("EXTRA_OBJECT", remoteAccount);
        intentAudio.putExtra("EXTRA_INT", 1);
        startActivity(intentAudio);
    }

    /**
     * Only informs the user; the dialog's listener does nothing.
     */
    private void onAudioPermissionDenied(List<String> permissions) {
        showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.no_permission),
                getString(R.string.determine),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    // Plays the strengths one per second; when the list is used up, restores the original strength or restarts if looping.
    private void startVibrationTimer(boolean isLoop, final int maxTime, ArrayList<Integer> strengths) {
        try {
            // The strength before the script started, captured once per timer and written back
            // when the list runs out.
            final int originStrength = (int) (animPlayerLayout.progressView.getProgress() * 100);

            // A one-element array so the anonymous timer can advance it. It starts at 1, so the
            // first tick reads index 1 and index 0 is never played by itself.
            final int[] time = {1};

            // With the earlier example (list of 5, maxTime argument 6) the timer lasts 6000 ms:
            // ticks with time 1 to 4 play indices 1 to 4, and the tick with time 5 finds size 5 <=
            // 5 and restores the original strength.
            vibrationTimer = new CountDownTimer(maxTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    Logger.e(strengths.size() + " seconds remaining: " + time[0]);
                    // The list is used up once time reaches its size.
                    if (strengths.size() <= time[0]) {
                        // Looping restores the original strength, stops this timer and starts a
                        // fresh one on the same list, so time returns to 1 and originStrength is
                        // read again after the restore.
                        if (isLoop) {
                            animPlayerLayout.setProgressValue(originStrength);
                            cancelVibrationTimer();
                            startVibrationTimer(isLoop, maxTime, strengths);
                        } else {
                            // Without looping, any tick left before the timer ends writes the same
                            // original value again.
                            if (animPlayerLayout != null) {
                                animPlayerLayout.setProgressValue(originStrength);
                            }
                        }
                        Logger.log("恢复震动强度：  " + originStrength);
                    } else {
                        int p = strengths.get(time[0]);
                        Logger.log("震动强度：  " + p);
                        Logger.log("代码触发更新进度");
                        if (animPlayerLayout != null) {
                            animPlayerLayout.setProgressValue(p);
                        }
                    }
                    // Advanced after every tick, including the restore ticks.
                    time[0]++;
                }

                @Override
                public void onFinish() {
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * from is 1 for an act chosen here (ACT_CHOSEN) and 2 for one received (ACT_RECEIVED). Side 1
     * uses hdFaqifang as the content URL, side 2 uses hdJieshoufang.
     */
    private void playActivity(int from, ActModel.DataBean dataBean) {
        // Stored before the type switch, so even an unknown type becomes the act that ACT_REPLAY
        // resends.
        pendingAct = dataBean;
        switch (dataBean.faqifangType) {
            case "h5":
                // Any open WebJsActivity is finished first, so a new h5 act takes its place rather
                // than stacking.
                App.finishActivity(WebJsActivity.class);
                Intent intent = new Intent(currentActivity, WebJsActivity.class);
                intent.putExtra("EXTRA_VALUE", from == 1 ? dataBean.hdFaqifang : dataBean.hdJieshoufang);
                intent.putExtra("EXTRA_HIDE_TOOLBAR", true);
                currentActivity.startActivity(intent);
                // For h5 only the receiving side runs the script; the sending side reports the use
                // and sends the partner no chat message.
                if (from == 2) {
                    cancelVibrationTimer();
                    startVibrationFromJson(dataBean);
                } else {
                    sendActTrack("send", "remote", dataBean.id);

                }
                break;
            case "lottie":
                rlActLayout.setVisibility(View.VISIBLE);
                lavAct.setVisibility(View.VISIBLE);
                ivActBigImage.setVisibility(View.GONE);
                // Lottie content loads from the URL; the end and failure listeners set in
                // initViews hide the overlay or report a load error.
                lavAct.setAnimationFromUrl(from == 1 ? dataBean.hdFaqifang : dataBean.hdJieshoufang);
                lavAct.playAnimation();

                // The sending side puts the whole act, as JSON, into a chat message attribute for
                // the partner's uid, then reports the use.
                if (from == 1) {
                    BleController.getInstance().sendChatMessageWithAttrs("sendActivityVibration",
                            remoteAccount.uid, "activityVibrationInfo",
                            "activityVibrationInfo", JsonUtils.toJson(dataBean));
                    sendActTrack("send", "remote", dataBean.id);

                }
                // Both sides run the script for Lottie and PNG acts.
                cancelVibrationTimer();
                startVibrationFromJson(dataBean);

                break;
            case "png":
                rlActLayout.setVisibility(View.VISIBLE);
                lavAct.setVisibility(View.GONE);
                ivActBigImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrl(currentActivity, ivActBigImage, from == 1 ? dataBean.hdFaqifang : dataBean.hdJieshoufang);
                if (from == 1) {
                    BleController.getInstance().sendChatMessageWithAttrs("sendActivityVibration",
                            remoteAccount.uid, "activityVibrationInfo",
                            "activityVibrationInfo", JsonUtils.toJson(dataBean));
                    sendActTrack("send", "remote", dataBean.id);

                }
                cancelVibrationTimer();
                startVibrationFromJson(dataBean);

                // A PNG act hides itself after 3000 ms unless a tap already hid it or the activity
                // is finishing.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (ivActBigImage != null && ivActBigImage.getVisibility() == View.VISIBLE) {
                                rlActLayout.setVisibility(View.GONE);
                                ivActBigImage.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 3000);
                break;

            // The string "default" opens the page without closing an existing WebJsActivity and
            // without running or reporting the script.
            case "default":
                Intent intentDefault = new Intent(currentActivity, WebJsActivity.class);
                intentDefault.putExtra("EXTRA_VALUE", from == 1 ? dataBean.hdFaqifang : dataBean.hdJieshoufang);
                intentDefault.putExtra("EXTRA_HIDE_TOOLBAR", true);
                currentActivity.startActivity(intentDefault);
                break;
            // Any other type shows nothing; only pendingAct changes.
            default:

        }
    }

    /**
     * Stores on the server that this account is connected to remoteUid. On failure the server's
     * message is shown as a toast and the screen stays open.
     */
    private void saveConnectStatus(String remoteUid) {
        String url = ApiConfig.getInstance().buildUrl("v1/account/saveconnstatus");
        SignModel signModel = new SignModel(url, false, false,
                "slave", remoteUid
        );
        PostRequest<UserCheckBean> postRequest = OkGo.<UserCheckBean>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);
        postRequest.execute(new SignedCallback<UserCheckBean>(signModel) {
            @Override
            public void onFailure(ErrorModel errorModel) {
                Logger.log(errorModel.toString());
                postTopToastSafe(errorModel.message);
            }

            @Override
            public void onDataParsed(UserCheckBean userCheckBean) {
            }
        });
    }

    /**
     * With a partner, leaving requires confirmation and ends the server connection; without one,
     * the activity finishes at once.
     */
    private void showExitDialog() {
        if (remoteAccount != null) {
            String title = getString(R.string.terminate_remote_connection);
            String deviceLeave = getString(R.string.disconnect_and_leave_game);
            String confirm = getString(R.string.determine);
            showConfirmDialogNew(title, deviceLeave, confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before disconnectRemote so deleteConnectStatus sees it and sends the
                    // partner the disconnect message.
                    disconnectRequested = true;
                    if (remoteAccount != null) {
                        disconnectRemote();
                    } else {
                        finish();
                    }
                    // REMOTE_EXITED goes out as soon as the disconnect starts, before the server
                    // reply finishes the activity.
                    EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT, AppConstants.REMOTE_EXITED));
                }
            });
        } else {
            finish();
        }
    }

    /**
     * The audio bar and chat layout swap; ChatLayout's ivCloseEdit click in onStart swaps the
     * audio bar back.
     */
    private void showChatLayout() {
        audioLayout.setVisibility(View.INVISIBLE);
        chatLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped when the activity is finishing; otherwise replaces unlockDialog with the dialog
     * CommonUtils builds.
     */
    private void showUseDialog() {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            unlockDialog = CommonUtils.showIsUseDialog(currentActivity);
        }
    }

    /**
     * Reports whether the screen was opened in "remote" or "local" mode for device did; both
     * callbacks are empty.
     */
    private void trackUseMode(String did, String mode) {
        String url = ApiConfig.getInstance().buildUrl("v1/system/trackusemode");
        SignModel signModel = new SignModel(url, false, false,
                "did", did,
                "mode", mode
        );
        PostRequest<ErrorModel> postRequest = OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);
        postRequest.execute(new SignedCallback<ErrorModel>(signModel) {
            @Override
            public void onFailure(ErrorModel errorModel) {
            }

            @Override
            public void onDataParsed(ErrorModel baseModel) {
            }
        });
    }

    /**
     * Both server outcomes end in finish, so every exit path through here closes the screen once
     * the request returns.
     */
    private void deleteConnectStatus() {
        Logger.log("挂掉接口调用-----------");
        if (disconnectRequested) {
            // The message text comes from the Chinese-locale resources whatever the device
            // language.
            BleController.getInstance().sendChatMessageWithAttrs("VoiceInviterDisconnect",
                    remoteAccount.uid,
                    InvitationActivity.getLocaleResources(currentActivity, Locale.CHINA).getString(R.string.other_user_disconnected));
        }
        String url = ApiConfig.getInstance().buildUrl("v1/account/deleteconnstatus");
        // Example: in mode 1, connect is the partner and slave is the local user; in mode 2 the
        // roles swap; mode 0 never reaches here because disconnectRemote needs a partner.
        SignModel signModel = new SignModel(url, false, false,
                "connect", controlMode == 2 ? localAccount.uid : remoteAccount.uid,
                "slave", controlMode == 1 ? localAccount.uid : remoteAccount.uid
        );
        PostRequest<ChengjiuGet2> postRequest = OkGo.<ChengjiuGet2>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);
        postRequest.execute(new SignedCallback<ChengjiuGet2>(signModel) {
            @Override
            public void onFailure(ErrorModel errorModel) {
                // A failed request still closes the screen.
                finish();
            }

            @Override
            public void onDataParsed(ChengjiuGet2 baseModel) {
                // With an achievement the activity closes through its dialog's button, and type3
                // wins over type4. With neither, or with a nonzero code, it closes directly.
                if (baseModel.code == 0 && baseModel.data != null) {
                    ChengjiuGet2.Chengjiu data = baseModel.data;
                    if (data.type3 != null) {
                        ChengjiuModel.DataBean.AchBean achBean = data.type3;
                        CommonUtils.showChengjiuDialog(currentActivity, achBean, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else if (data.type4 != null) {
                        ChengjiuModel.DataBean.AchBean achBean = data.type4;
                        CommonUtils.showChengjiuDialog(currentActivity, achBean, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * One handler for all bound clickable views, switching on the clicked view's id.
     */
    @OnClick({2131230951, 2131230949, 2131231045, 2131230944, 2131231044})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lavFlash:
                Logger.log("========= 点击==========");
                // In mode 2 the flash button only triggers the panel's lock handling; otherwise it
                // plays the opening half of the flash animation and starts the player's timed
                // sequence.
                if (controlMode == 2) {
                    ctrlPanel.lockListener();
                } else {
                    lavFlash.setMinAndMaxProgress(0.0f, 0.5f);
                    lavFlash.playAnimation();
                    animPlayerLayout.startTimedSequence();
                }
                break;
            case R.id.ivBack:
                showExitDialog();
                break;
            case R.id.lavAct:
                // A tap dismisses a playing act animation early; the script timer keeps running.
                rlActLayout.setVisibility(View.GONE);
                lavAct.pauseAnimation();
                lavAct.setVisibility(View.GONE);
                break;
            case R.id.ivActBigImage:
                rlActLayout.setVisibility(View.GONE);
                ivActBigImage.setVisibility(View.GONE);
                break;
            case R.id.llRedVoice:
                // No permission request is started while the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                // RECORD_AUDIO is requested at runtime through AndPermission, and the result goes
                // to the granted or denied handler.
                AndPermission.with(this)
                        .runtime()
                        .permission("android.permission.RECORD_AUDIO")
                        .onGranted(list -> onAudioPermissionGranted(list))
                        .onDenied(list -> onAudioPermissionDenied(list))
                        .start();
                break;
            case R.id.llMindGame:
                // Same gate as for audio: no partner, or mode 2, leads to the invitation dialog
                // instead of MindActivity.
                if (remoteAccount == null || controlMode == 2) {
                    showConfirmDialogNew(getString(R.string.invite_connect), getString(R.string.interactive_game),
                            getString(R.string.determine),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(currentActivity, InvitationActivity.class));
                                    overridePendingTransition(R.anim.dialog_model_in, R.anim.dialog_model_out);
                                }
                            });
                    return;
                }
                Intent intent = new Intent(currentActivity, MindActivity.class);
                intent.putExtra("EXTRA_STRING", intentString);
                intent.putExtra("EXTRA_OBJECT", remoteAccount);
                // EXTRA_INT is fixed at 1 here, while the MIND_GAME_START event passes
                // controlMode.
                intent.putExtra("EXTRA_INT", 1);
                startActivity(intent);
                break;
            case R.id.sbFairground:
                setGuideMode(1f, 0.5f, R.mipmap.a_zhuce_xuankuang, 0, View.VISIBLE);
                break;
            case R.id.sbGeneral:
                setGuideMode(0.5f, 1f, 0, R.mipmap.a_zhuce_xuankuang, View.INVISIBLE);
                break;
            default:
        }
    }

    /**
     * Whole-string match of digits only: "" returns true, "-1" and "1.5" return false. The pattern
     * is compiled again on every call.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels the script timer so no tick writes to animPlayerLayout after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelVibrationTimer();
    }

    /**
     * Event handling runs inside runOnUiThread, so views are touched on the main thread whatever
     * thread posted the event.
     */
    @Override
    public void onEvent(final MessageEvent event) {
        super.onEvent(event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.eventType == AppConstants.CHAT_EVENT) {
                    if (event.eventKey == AppConstants.AUDIO_GAME_START) {
                        // Game-start events are ignored without a partner; the audio game forwards
                        // this side's controlMode.
                        if (remoteAccount == null) {
                            return;
                        }
                        Intent intentAudio = new Intent(currentActivity, AudioActivity.class);
                        intentAudio.putExtra("EXTRA_STRING", intentString);
                        intentAudio.putExtra("EXTRA_OBJECT", remoteAccount);
                        intentAudio.putExtra("EXTRA_INT", controlMode);
                        startActivity(intentAudio);
                    } else if (event.eventKey == AppConstants.MIND_GAME_START) {
                        if (remoteAccount == null) {
                            return;
                        }
                        // The mind game, the partner-disconnect dialog and the
                        // device-not-connected dialog are skipped while isActive is false.
                        if (!isActive) {
                            return;
                        }
                        Intent intentMind = new Intent(currentActivity, MindActivity.class);
                        intentMind.putExtra("EXTRA_STRING", intentString);
                        intentMind.putExtra("EXTRA_OBJECT", remoteAccount);
                        intentMind.putExtra("EXTRA_INT", controlMode);
                        startActivity(intentMind);
                    } else if (event.eventKey == AppConstants.PARTNER_DISCONNECTED) {
                        if (!isActive) {
                            return;
                        }
                        // Confirming runs disconnectRemote with disconnectRequested still false,
                        // so no disconnect message is sent back to the partner.
                        showNewDialogWithListener(getString(R.string.warm_tips), InvitationActivity.translateMessage(currentActivity, event.message),
                                getString(R.string.determine),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        disconnectRemote();
                                    }
                                });
                    }
                } else if (event.eventType == AppConstants.APP_EVENT) {
                    if (event.eventKey == AppConstants.EXIT_REQUESTED) {
                        showExitDialog();
                    } else if (event.eventKey == AppConstants.TOY_DISCONNECTED) {
                        // Unlike TOY_NOT_CONNECTED, this dialog is shown again for every event.
                        showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.ble_unlink),
                                getString(R.string.determine), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                    } else if (event.eventKey == AppConstants.TOY_NOT_CONNECTED) {
                        // Shows the unlink dialog at most once per activity, and only while
                        // isActive is true.
                        if (!isActive || unlinkDialogShown) return;
                        unlinkDialogShown = true;
                        showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.ble_unlink),
                                getString(R.string.determine), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                    }
                } else if (event.eventType == AppConstants.ACT_EVENT) {
                    switch (event.eventKey) {
                        case AppConstants.ACT_RECEIVED:
                            // A received act plays as side 2, the partner's view of it.
                            playActivity(2, (ActModel.DataBean) event.payload);
                            break;
                        case AppConstants.ACT_CHOSEN:
                            // Mode 2 cannot send acts, so choosing one only shows the lock prompt.
                            if (controlMode == 2) {
                                showUseDialog();
                            } else {
                                playActivity(1, (ActModel.DataBean) event.payload);
                            }
                            break;
                        case AppConstants.ACT_REPLAY:
                            // Replaying resends the stored act to the partner, restarts the local
                            // script and reports a "shock" use.
                            BleController.getInstance().sendChatMessageWithAttrs("sendActivityVibration",
                                    remoteAccount.uid, "activityVibrationInfo",
                                    "activityVibrationInfo", JsonUtils.toJson(pendingAct));
                            cancelVibrationTimer();
                            startVibrationFromJson(pendingAct);
                            sendActTrack("shock", "remote", pendingAct.id);
                            break;

                    }
                }
            }
        });

    }

    /**
     * The back key never reaches super.onKeyUp: with a partner it opens the exit dialog and
     * returns false, without one it returns true.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //点击返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (remoteAccount != null) {
                showExitDialog();
                return false;
            } else {
                return true;
            }
        }
        // Other keys get the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Chat is initialised once, on the first onStart with a partner; getHelper stays non-null
        // afterwards, so later starts skip this.
        if (chatLayout.getHelper() == null && remoteAccount != null) {
            chatLayout.initConversation(this, remoteAccount != null ? remoteAccount.uid : null);
            chatLayout.setViewClickListener(new ChatLayout.ChatClickListener() {
                @Override
                public void onNewMessage(String message) {
                    // Each new message fades the popup in and restarts a 3000 ms hide countdown.
                    llChatMsgPop.animate().alpha(1);
                    // The previous hide task is removed first, so only the newest message's task
                    // fades the popup.
                    llChatMsgPop.removeCallbacks(hideMessagePop);
                    llChatMsgPop.postDelayed(hideMessagePop = new Runnable() {
                        @Override
                        public void run() {
                            if (llChatMsgPop != null) {
                                sbMessageText.setText("");
                            }
                            llChatMsgPop.animate().alpha(0f);
                        }
                    }, 3000);
                    sbMessageText.setText(message);
                }

                @Override
                public void onClick(View view) {
                    // Closing the chat editor shows the audio bar again.
                    if (view.getId() == R.id.ivCloseEdit) {
                        audioLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
