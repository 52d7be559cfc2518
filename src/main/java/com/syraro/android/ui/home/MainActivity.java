/*
 * Runs the home screen: it binds the Lottie menu animations, picks their asset sets by language
 * and sends taps from a path-aware layout to the control, Bluetooth, profile, invitation and shop
 * screens. Start-up registers a local broadcast receiver and a chat listener that forwards
 * incoming messages to BleController, then fetches customer-service contacts and a home popup
 * whose outcome starts the first-run guide. Each resume refreshes the Bluetooth animation, reopens
 * any pending invitation and reloads system messages, which pick the sun or moon look and feed the
 * messages dialog. Bus events are moved to the UI thread and handle invitations, logins elsewhere
 * and toy disconnects. The fields maintenanceMode, invitationAccount and apkPath carry state
 * between these callbacks.
 */
package com.syraro.android.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.clj.fastble.BleManager;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.syraro.android.AppConstants;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.models.KfModel;
import com.syraro.android.models.MessageModel;
import com.syraro.android.models.PopModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.SysMessageModel;
import com.syraro.android.models.UpdateModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.bluetooth.LinkBluetoothActivity;
import com.syraro.android.ui.ctrl.CtrlActivityV2;
import com.syraro.android.ui.shop.GShopActivity;
import com.syraro.android.ui.user.LoginCheckActivity;
import com.syraro.android.ui.user.UserActivity;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.JsonUtils;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.views.ClickPathLayout;
import com.syraro.android.views.PrinterTextView;
import com.syraro.android.views.guide.core.GuideController;
import com.syraro.android.views.onboarding.GuideLauncher;
import com.syraro.android.views.onboarding.listener.LayoutReadyListener;
import com.syraro.android.views.onboarding.listener.PageSwitchListener;
import com.syraro.android.views.onboarding.model.GuidePageConfig;
import com.yanzhenjie.permission.AndPermission;

import lib.log.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields marked with BindView are filled by Butterknife from the activity_main layout, so they can
 * only be used once binding has run; initViews and the callbacks below assume they are already
 * set.
 */
public class MainActivity extends SuperBaseActivity {
    @BindView(R.id.laStart)
    LottieAnimationView laStart;
    @BindView(R.id.laShop)
    LottieAnimationView laShop;
    @BindView(R.id.laMy)
    LottieAnimationView laMy;
    @BindView(R.id.laInvitation)
    LottieAnimationView laInvitation;
    @BindView(R.id.laBlueTool)
    LottieAnimationView laBlueTool;
    @BindView(R.id.bgAnim)
    LottieAnimationView bgAnim;
    @BindView(R.id.vBlueTool)
    View vBlueTool;
    /**
     * Reports taps by the id of the menu view that was hit; the ids it can deliver are handled in
     * the switch set up in initViews.
     */
    @BindView(R.id.customClick)
    ClickPathLayout clickPathLayout;

    @BindView(R.id.ivMoonAndSun)
    ImageView ivMoonAndSun;

    /**
     * Used as the highlighted area on every page of the first-run guide built in showGuide.
     */
    @BindView(R.id.guideView)
    FrameLayout guideView;
    /**
     * Read once in initViews from App; registerChatListener dereferences account.uid, so the user
     * and account must be present before that call.
     */
    UserInfo userInfo;
    /**
     * Written by the download success callback and read by installApk, also later through
     * onActivityResult request 1001 after the user returns from the install-sources settings
     * screen.
     */
    String apkPath;
    /**
     * Null until loadSystemMessages gets a response with code 0; after that it holds either the
     * server list or an empty list. The messages dialog works on this same list object and removes
     * entries from its head as the user pages through.
     */
    List<SysMessageModel.MessageModel> systemMessages;
    /**
     * The same action string is used to register the local receiver and to filter inside
     * MessageReceiver; the KEY_MESSAGE and KEY_EXTRAS names are the extras that receiver reads.
     */
    public static final String ACTION_MESSAGE_RECEIVED = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * When true, taps on the start and Bluetooth menu items only show maintenanceMessage instead
     * of opening anything; fetchMaintenanceSwitch sets and clears it.
     */
    boolean maintenanceMode = false;
    /**
     * Default dialog text used while no server message has replaced it.
     */
    String maintenanceMessage = "敬请期待";
    private MessageReceiver messageReceiver;
    public static boolean sActive = false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
    private void trackApp() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/apptrack"));
        Logger.d(signModel.toString());
        OkGo.<UserCheckBean>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<UserCheckBean>(signModel) {
                    @Override
                    public void onFailure(ErrorModel errorModel) {
                        Logger.d(errorModel.toString());
                        postTopToastSafe(errorModel.message);
                    }

                    @Override
                    public void onDataParsed(UserCheckBean userCheckBean) {

                    }
                });
    }
    private void checkUpdate() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/update"), false, false);
        OkGo.<UpdateModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<UpdateModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel errorModel) {
                        Logger.d(errorModel.message);
                        if (errorModel.code == 2009) {
                            UpdateModel.UpdateBean updateBean = JsonUtils.fromString(errorModel.message, UpdateModel.UpdateBean.class);
                            showUpdateDialog(updateBean);
                        }
                    }


                    @Override
                    public void onDataParsed(UpdateModel updateModel) {
                        if (updateModel.code == 2009)
                            showUpdateDialog(updateModel.message);
                    }
                });
    }
    /**
     * Fetches the home popup; every outcome ends in showGuide, either at once or after the user
     * clicks the popup, so the guide never overlaps the popup.
     */
    private void loadHomePopup() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/popup/getPopup"), false, false);
        OkGo.<PopModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<PopModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel errorModel) {
                        showGuide();
                    }

                    @Override
                    public void onDataParsed(PopModel popModel) {
                        // The popup is shown only for code 0 with data present; any other code,
                        // missing data or a request failure goes straight to the guide.
                        if (popModel.code == 0 && popModel.data != null) {
                            // The popup id is compared with the value stored under HOME_POP_ID2
                            // (default empty), so a popup whose id equals the stored one is
                            // skipped. For example, with nothing stored and a popup id of 17, the
                            // empty default differs and the popup is shown.
                            if (!PrefsUtils.getString("HOME_POP_ID2", "").equals(popModel.data.id)) {
                                // The guide starts only from this click listener, and the same
                                // click reports the popup id through trackPopupClick.
                                CommonUtils.showHomePop(currentActivity, popModel.data, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showGuide();
                                        trackPopupClick(popModel.data.id);
                                    }
                                });
                            } else {
                                showGuide();
                            }

                        } else {
                            showGuide();
                        }
                    }
                });
    }
    /**
     * Reads the maintenance switch: code 101 turns maintenance on and adopts the server message,
     * any other parsed code turns it off, and a failure leaves the previous state unchanged.
     */
    private void fetchMaintenanceSwitch() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/getSwitch"), false, false);
        OkGo.<MessageModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<MessageModel>(signModel) {

                    @Override
                    public void onFailure(ErrorModel errorModel) {
                    }

                    @Override
                    public void onDataParsed(MessageModel messageModel) {
                        if (messageModel.code == 101) {//开启
                            MainActivity.this.maintenanceMode = true;
                            MainActivity.this.maintenanceMessage = messageModel.msg;
                        } else {
                            MainActivity.this.maintenanceMode = false;
                        }
                    }
                });

    }
    /**
     * Loads system messages and sets the home background from them; it runs from onResume and
     * again each time the messages dialog reaches its last entry, so the list and the sun or moon
     * image follow the server after messages are marked read.
     */
    private void loadSystemMessages() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/getsystemmsg"));
        OkGo.<SysMessageModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<SysMessageModel>(signModel) {

                    @Override
                    public void onFailure(ErrorModel errorModel) {
                    }

                    @Override
                    public void onDataParsed(SysMessageModel sysMessageModel) {
                        // Only code 0 changes anything; other codes and failures keep the previous
                        // list and background. With code 0, data is expected to be non-null
                        // because size() is called on it.
                        if (sysMessageModel.code == 0) {
                            if (sysMessageModel.data.size() > 0) {
                                systemMessages = sysMessageModel.data;
                                bgAnim.setImageAssetsFolder("anims/MenusAnimation/bg_sun/images");
                                bgAnim.setAnimation("anims/MenusAnimation/bg_sun/bg_data_sun.json");
                                bgAnim.playAnimation();
                                // Center crop, full disk caching and high priority for the
                                // animated sun GIF shown when unread messages exist.
                                RequestOptions options = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
                                Glide.with(currentActivity).asGif().load(R.mipmap.a_shouye_taiyang).apply(options).into(ivMoonAndSun);
                            } else {
                                bgAnim.setImageAssetsFolder("anims/MenusAnimation/bg_moon/images");
                                bgAnim.setAnimation("anims/MenusAnimation/bg_moon/bg_data.json");
                                bgAnim.playAnimation();
                                ivMoonAndSun.setImageResource(R.mipmap.a_shouye_yueliang);
                                // An empty list rather than null, so the tap handler and later
                                // reloads see "loaded, nothing to show".
                                systemMessages = new ArrayList<>();
                            }
                        }
                    }
                });

    }
    /**
     * Chooses the Bluetooth menu animation: when connected the device name picks a device-specific
     * set, otherwise the language picks a "not connected" set. Runs on every resume and on a
     * toy-disconnect event, so the icon follows the connection state changed on other screens.
     */
    private void updateBlueToolAnimation() {
        String language = CommonUtils.getMyLanguage();
        // Names are compared exactly; any connected device whose name matches neither of the two
        // known names gets the generic bluetool_1 animation.
        if (BleController.getInstance().isConnected()) {
            if (BleController.getInstance().getDeviceName().equals("SyraRo_Peachu")) {
                laBlueTool.setImageAssetsFolder("anims/taozi/taozi_bluetool_link/images");
                laBlueTool.setAnimation("anims/taozi/taozi_bluetool_link/bluetool_taozi.json");
            } else if (BleController.getInstance().getDeviceName().equals("SyraRo_DreamBunny")) {
                laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_tuzi/images");
                laBlueTool.setAnimation("anims/MenusAnimation/bluetool_tuzi/bluetool_tuzi.json");
            } else {
                laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_1/images");
                laBlueTool.setAnimation("anims/MenusAnimation/bluetool_1/bluetool_1_data.json");
            }
        } else {
            // Only zh-CN, zh-TW and ja-JP get localized "not connected" animations; every other
            // language, ru-RU included, falls to the English EN_bluetool_0 set.
            if (language.equals("zh-CN")) {
                laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_0/images");
                laBlueTool.setAnimation("anims/MenusAnimation/bluetool_0/bluetool_0_data.json");
            } else if (language.equals("zh-TW")) {
                laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_0/images");
                laBlueTool.setAnimation("anims/MenusAnimation/bluetool_0/bluetool_0_data_tw.json");
            } else if (language.equals("ja-JP")) {
                laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_0/images");
                laBlueTool.setAnimation("anims/MenusAnimation/bluetool_0/bluetool_0_data_jp.json");
            } else {
                laBlueTool.setImageAssetsFolder("anims/MenusAnimation/EN_bluetool_0/images");
                laBlueTool.setAnimation("anims/MenusAnimation/EN_bluetool_0/EN_bluetool_data.json");
            }
        }
        // Played after whichever branch ran, so the newly set animation starts right away.
        laBlueTool.playAnimation();
    }
    private void requestLocationPermission() {
        AndPermission.with(this).runtime().permission("android.permission.ACCESS_FINE_LOCATION").
                onGranted(permissions -> onLocationPermissionGranted(permissions))
                .onDenied(permissions -> onLocationPermissionDenied(permissions)).start();
    }
    /**
     * Logs into the chat service with the user uid and an MD5 of that uid, then installs one
     * message listener; the listener is kept in chatListener so onDestroy can remove the same
     * instance.
     */
    private void registerChatListener() {
        BleController.getInstance().loginChat(userInfo.account.uid, CommonUtils.getMd5(userInfo.account.uid));
        // The assignment inside the argument stores the listener before it is registered; only
        // onMessageReceived does any work, the other callbacks are empty.
        EMClient.getInstance().chatManager().addMessageListener(chatListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> list) {
                try {
                    // Incoming chat batches go to BleController; the catch keeps an exception
                    // thrown there from escaping into the chat library's callback.
                    BleController.getInstance().onMessagesReceived(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {

            }

            @Override
            public void onMessageRead(List<EMMessage> list) {

            }

            @Override
            public void onMessageDelivered(List<EMMessage> list) {

            }

            @Override
            public void onMessageRecalled(List<EMMessage> list) {

            }

            @Override
            public void onMessageChanged(EMMessage eMMessage, Object o) {

            }
        });
        EMClient.getInstance().chatManager().getUnreadMessageCount();
    }
    /**
     * Holds the "logged in elsewhere" dialog so that only one is shown at a time; it is only set
     * back to null in onDestroy, so while this activity lives later events of that kind show no
     * further dialog.
     */
    Dialog loginDialog;
    EMMessageListener chatListener;

    /**
     * Hands the downloaded APK at apkPath to the system installer, so apkPath must already be set
     * by the download callback. NEW_TASK lets the installer start as its own task and the read-URI
     * grant lets it open the file; exceptions from building the URI or starting the activity are
     * only printed.
     */
    private void installApk() {
        Logger.e("安装apk");
        File apkFile = new File(apkPath);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android N on, file URIs cannot be passed to other apps, so a FileProvider
            // content URI is used; older versions take a plain file URI.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                String packageName = currentActivity.getPackageName();
                // The authority is built from the runtime package name, so for a package a.b it is
                // a.b.fileprovider, and it has to match the provider declared for the app.
                String authority = packageName + ".fileprovider";
                Uri contentUri = FileProvider.getUriForFile(currentActivity, authority, apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                Logger.e("安装apk");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                Logger.e("安装apk");
            }
            startActivity(intent);
            Logger.e("安装apk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only when the whole name is one or more characters from the CJK range U+4E00 to
     * U+9FA5, digits, ASCII letters or one of _!@#$&*+=.| . For example "星雀_01" passes, while "a
     * b" fails on the space and an empty string fails because the + needs at least one character.
     * The pattern is compiled again on every call.
     */
    public static boolean isValidName(String name) {
        String regex = "^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher mc = pattern.matcher(name);
        return mc.matches();
    }
    /**
     * Start-up order matters: the receiver is registered first, the current activity and userInfo
     * are set before registerChatListener uses userInfo, BleManager is initialised before any BLE
     * call, and loadHomePopup comes last because its outcome opens the guide over the already
     * configured menu.
     */
    @Override
    protected void initViews() {
        registerMessageReceiver();

        App.setCurrentActivity(this);
        userInfo = App.getInstance().getUserInfo();
        // FastBle is initialised with the application context; onDestroy later disconnects all
        // devices and destroys it.
        BleManager.getInstance().init(currentActivity.getApplication());
        // Taps arrive with the id of the menu animation that was hit; the start and Bluetooth
        // items are blocked while maintenanceMode is true, the other three always open their
        // screens.
        clickPathLayout.setPathClickListener(new ClickPathLayout.PathClickListener() {
            @Override
            public void onPathClick(int id) {
                switch (id) {
                    case R.id.laStart:
                        logPageEvent("控制");
                        if (MainActivity.this.maintenanceMode) {
                            MainActivity.this.showMinDialog(MainActivity.this.maintenanceMessage, getString(R.string.determine));
                        } else {
                            // openControlActivity itself falls back to the permission and
                            // Bluetooth link flow when nothing is connected, so this tap reaches
                            // pairing when needed.
                            openControlActivity(currentActivity, BleController.getInstance().getDeviceName());
                        }
                        break;
                    case R.id.laBlueTool:
                        if (MainActivity.this.maintenanceMode) {
                            MainActivity.this.showMinDialog(MainActivity.this.maintenanceMessage, getString(R.string.determine));
                        } else {
                            // Permission results arrive in onRequestPermissionsResult, which opens
                            // the Bluetooth link screen once they are granted.
                            requestBluetoothPermission();
                        }
                        break;

                    case R.id.laMy:
                        logPageEvent("个人页面");
                        startActivity(new Intent(currentActivity, UserActivity.class));
                        break;
                    case R.id.laInvitation:
                        logPageEvent("远程邀请");
                        // A null account opens the invitation screen without a peer and clears any
                        // pending invitation.
                        openRemoteInvitation(currentActivity, null);

                        break;
                    case R.id.laShop:
                        logPageEvent("商店");
                        startActivity(new Intent(currentActivity, GShopActivity.class));
                        break;

                }
            }
        });
        // Only zh-CN, zh-TW, ja-JP and ru-RU get their own asset choices; any other language takes
        // the English set in the final branch. The start animation is the same in every branch.
        String language = CommonUtils.getMyLanguage();
        if (language.equals("zh-CN")) {
            laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_0/images");
            laBlueTool.setAnimation("anims/MenusAnimation/bluetool_0/bluetool_0_data.json");

            laInvitation.setImageAssetsFolder("anims/MenusAnimation/invitation/images");
            laInvitation.setAnimation("anims/MenusAnimation/invitation/invitation_data.json");

            laMy.setImageAssetsFolder("anims/MenusAnimation/my/images");
            laMy.setAnimation("anims/MenusAnimation/my/my_data.json");

            laShop.setImageAssetsFolder("anims/MenusAnimation/shop/images");
            laShop.setAnimation("anims/MenusAnimation/shop/shop_data.json");

            laStart.setImageAssetsFolder("anims/MenusAnimation/start/images");
            laStart.setAnimation("anims/MenusAnimation/start/start_data.json");
        } else if (language.equals("zh-TW")) {
            laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_0/images");
            laBlueTool.setAnimation("anims/MenusAnimation/bluetool_0/bluetool_0_data_tw.json");

            laInvitation.setImageAssetsFolder("anims/MenusAnimation/invitation/images");
            laInvitation.setAnimation("anims/MenusAnimation/invitation/invitation_data_tw.json");

            laMy.setImageAssetsFolder("anims/MenusAnimation/my/images");
            laMy.setAnimation("anims/MenusAnimation/my/my_data.json");

            laShop.setImageAssetsFolder("anims/MenusAnimation/shop/images");
            laShop.setAnimation("anims/MenusAnimation/shop/shop_data.json");

            laStart.setImageAssetsFolder("anims/MenusAnimation/start/images");
            laStart.setAnimation("anims/MenusAnimation/start/start_data.json");
        } else if (language.equals("ja-JP")) {
            laBlueTool.setImageAssetsFolder("anims/MenusAnimation/bluetool_0/images");
            laBlueTool.setAnimation("anims/MenusAnimation/bluetool_0/bluetool_0_data_ja.json");
            laInvitation.setImageAssetsFolder("anims/MenusAnimation/invitation/images");
            laInvitation.setAnimation("anims/MenusAnimation/invitation/invitation_data_jp.json");
            laMy.setImageAssetsFolder("anims/MenusAnimation/my/images");
            laMy.setAnimation("anims/MenusAnimation/my/my_data_jp.json");
            laShop.setImageAssetsFolder("anims/MenusAnimation/shop/images");
            laShop.setAnimation("anims/MenusAnimation/shop/shop_data.json");
            laStart.setImageAssetsFolder("anims/MenusAnimation/start/images");
            laStart.setAnimation("anims/MenusAnimation/start/start_data.json");
        } else if (language.equals("ru-RU")) {
            laBlueTool.setImageAssetsFolder("anims/MenusAnimation/EN_bluetool_0/images");
            laBlueTool.setAnimation("anims/MenusAnimation/EN_bluetool_0/EN_bluetool_data.json");
            laInvitation.setImageAssetsFolder("anims/MenusAnimation/invitation/images");
            laInvitation.setAnimation("anims/MenusAnimation/invitation/invitation_data_ru.json");
            laMy.setImageAssetsFolder("anims/MenusAnimation/EN_my/images");
            laMy.setAnimation("anims/MenusAnimation/EN_my/EN_my_data_ru.json");
            laShop.setImageAssetsFolder("anims/MenusAnimation/EN_shop/images");
            laShop.setAnimation("anims/MenusAnimation/EN_shop/EN_shop_data.json");
            laStart.setImageAssetsFolder("anims/MenusAnimation/start/images");
            laStart.setAnimation("anims/MenusAnimation/start/start_data.json");
        } else {
            laBlueTool.setImageAssetsFolder("anims/MenusAnimation/EN_bluetool_0/images");
            laBlueTool.setAnimation("anims/MenusAnimation/EN_bluetool_0/EN_bluetool_data.json");
            laInvitation.setImageAssetsFolder("anims/MenusAnimation/EN_invitation/images");
            laInvitation.setAnimation("anims/MenusAnimation/EN_invitation/EN_invitation_data.json");
            laMy.setImageAssetsFolder("anims/MenusAnimation/EN_my/images");
            laMy.setAnimation("anims/MenusAnimation/EN_my/EN_my_data.json");
            laShop.setImageAssetsFolder("anims/MenusAnimation/EN_shop/images");
            laShop.setAnimation("anims/MenusAnimation/EN_shop/EN_shop_data.json");
            laStart.setImageAssetsFolder("anims/MenusAnimation/start/images");
            laStart.setAnimation("anims/MenusAnimation/start/start_data.json");
        }

        logUserAlias();

        // Needs userInfo, which was read a few lines earlier in this method.
        registerChatListener();
        logPageEvent("首页");

        loadCustomerService();
        // Registers this activity with App so code outside it can reach the home screen.
        App.getInstance().setMainActivity(this);
        // Called last; through showGuide its outcome reorders the menu views, which are configured
        // by this point.
        loadHomePopup();
    }
    /**
     * Registers MessageReceiver with LocalBroadcastManager, so only broadcasts sent through that
     * manager within this process reach it; onDestroy unregisters the same instance.
     */
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MainActivity.ACTION_MESSAGE_RECEIVED);
        // The priority set on the filter is ignored by LocalBroadcastManager, which delivers to
        // local receivers directly.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }
    /**
     * Turns a matching broadcast into one log line and does nothing else. For message "hi" and
     * extras "{}" it logs "message : hi" and "extras : {}" on two lines; an empty or missing
     * extras value drops the second line.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Checks the action again even though the filter already limits it; other actions
                // are ignored.
                if(MainActivity.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                    String message = intent.getStringExtra(MainActivity.KEY_MESSAGE);
                    String extras = intent.getStringExtra(MainActivity.KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(MainActivity.KEY_MESSAGE + " : " + message + "\n");
                    // Any exception in this handler is caught and discarded, so a bad broadcast
                    // produces no log and no crash.
                    if (!TextUtils.isEmpty(extras)) {
                        showMsg.append(MainActivity.KEY_EXTRAS + " : " + extras + "\n");
                    }
                    Logger.d(showMsg.toString());
                }
            } catch (Exception e){}
        }
    }
    /**
     * A pending invitation peer: openRemoteInvitation stores it and onResume reopens the
     * invitation while it is non-null; INVITE_CANCELLED and INVITATION_OPENED clear it.
     */
    UserInfo.AccountBean invitationAccount;
    /**
     * Handles two result codes: 1000 comes back from the Bluetooth link screen opened by
     * openBluetoothLink, 1001 from the install-sources settings screen opened after a download.
     * Any other request code or a non-OK result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The link screen returns EXTRA_STRING naming where to go next; "remote" opens the
        // invitation screen and "start" the control screen, and any other value does nothing.
        if (Activity.RESULT_OK == resultCode && requestCode == 1000) {
            String openActivityName = data.getStringExtra("EXTRA_STRING");
            switch (openActivityName) {
                case "remote":
                    openRemoteInvitation(currentActivity, null);
                    break;
                case "start":
                    openControlActivity(currentActivity, BleController.getInstance().getDeviceName());
                    break;
            }
        }
        // The user came back from the install-sources settings screen; installation continues only
        // if the permission is now granted.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // canRequestPackageInstalls exists from Android O on, which is why the version
                // check wraps it.
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                Logger.e("安装apk");
                if (haveInstallPermission) {
                    Logger.e("安装apk");
                    installApk();
                }
            }

        }
    }
    /**
     * Opens the invitation screen from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is required; SINGLE_TOP delivers the intent to an InvitationActivity
     * already on top instead of stacking a second one.
     */
    public void openRemoteInvitation(Activity ac, UserInfo.AccountBean account) {
        Logger.d("远程邀请 ----------" + " Start");
        // Remembered so onResume can open the invitation again until an event clears it; a null
        // account clears it.
        invitationAccount = account;
        App.setCurrentActivity(ac);
        Intent intent = new Intent(ac, InvitationActivity.class);
        // Without NEW_TASK, starting an activity from a non-activity context fails on most Android
        // versions.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("USER_INFO", account);
        // The account travels under USER_INFO and may be null when the user opens invitations from
        // the menu.
        App.getInstance().startActivity(intent);
        // Applies the dialog-style enter and exit animations to this activity's transition.
        overridePendingTransition(R.anim.dialog_model_in, R.anim.dialog_model_out);
        Logger.d("远程邀请 ----------" + " End");
    }
    /**
     * Tear-down order: the dialog reference, receiver and chat listener are released before
     * super.onDestroy, and every BLE device is disconnected and BleManager destroyed afterwards,
     * so leaving the home screen ends all Bluetooth connections.
     */
    @Override
    protected void onDestroy() {
        loginDialog = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // Uses the instance stored by registerChatListener; a different listener object would not
        // be removed.
        EMClient.getInstance().chatManager().removeMessageListener(chatListener);
        super.onDestroy();
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }
    /**
     * Bus events may arrive on a background thread, so the handling is posted to the UI thread
     * because it opens dialogs and activities and changes views.
     */
    @Override
    public void onEvent(MessageEvent event) {
        super.onEvent(event);
        // CHAT_EVENT covers invitations, a remote-side status (0x7022) and logins on another
        // device; APP_EVENT covers logins elsewhere, toy disconnects and opened invitations.
        // Unknown keys are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.eventType == AppConstants.CHAT_EVENT) {
                    switch (event.eventKey) {
                        // Cancelled invitations clear the pending peer so onResume will not reopen
                        // the screen.
                        case AppConstants.INVITE_CANCELLED:
                            Logger.d("==============炸了");
                            invitationAccount = null;
                            break;
                        case AppConstants.INVITE_RECEIVED:
                            // The payload must be a UserInfo.AccountBean; any other type makes the
                            // cast throw.
                            UserInfo.AccountBean acBean = (UserInfo.AccountBean) event.payload;
                            openRemoteInvitation(currentActivity, acBean);
                            break;
                        // Builds the peer account from the event message text instead of the
                        // payload, then opens the invitation screen with it.
                        case 0x7022://远程端状态
                            UserInfo.AccountBean remoteAccount = new UserInfo.AccountBean(event.message);
                            openRemoteInvitation(currentActivity, remoteAccount);
                            break;
                        // Unlike the APP_EVENT case below, this path does not use loginDialog, so
                        // repeated events can stack dialogs; confirming opens LoginCheckActivity
                        // and finishes the home screen.
                        case AppConstants.OTHER_DEVICE_LOGIN:
                            App.setCurrentActivity(currentActivity);
                            showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.other_device_login),
                                    getString(R.string.determine), v -> {
                                        startActivity(new Intent(currentActivity, LoginCheckActivity.class));
                                        finish();
                                    });

                    }
                } else if (event.eventType == AppConstants.APP_EVENT) {
                    switch (event.eventKey) {
                        // Sets the current activity in App before showing the dialog so it is
                        // attached to this screen.
                        case AppConstants.LOGGED_IN_ELSEWHERE:
                            App.setCurrentActivity(currentActivity);
                            // only one "logged in elsewhere" dialog at a time
                            if (loginDialog == null) {
                                // Stored so a second event while this dialog exists is ignored;
                                // confirming moves to LoginCheckActivity and finishes this
                                // activity.
                                loginDialog = showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.other_device_login),
                                        getString(R.string.determine), v -> {
                                            startActivity(new Intent(currentActivity, LoginCheckActivity.class));
                                            finish();
                                        });
                            }
                            break;
                        // Switches the Bluetooth icon back to its "not connected" animation for
                        // the current language.
                        case AppConstants.TOY_DISCONNECTED:
                            updateBlueToolAnimation();
                            break;
                        // Once the invitation screen reports it opened, the pending peer is
                        // dropped so onResume does not open it again.
                        case AppConstants.INVITATION_OPENED:
                            invitationAccount = null;
                            break;
                    }
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key sends the app to the background instead of closing the home screen
        if ((keyCode) == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Request 1002 is the location-only request used before Android S, 1003 the scan, connect and
     * location request from Android S on; both end by initialising BLE and opening the link
     * screen. An empty result array, which a cancelled request returns, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Each entry is handled on its own: a denial shows the no-permission dialog, a grant
            // initialises BLE and opens the link screen. This request asks for a single
            // permission, so exactly one of the two happens.
            case 1002:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.no_permission),
                                    getString(R.string.determine), v -> {
                                    });
                        } else {
                            BleController.getInstance().initBle(this);
                            openBluetoothLink();
                        }
                    }
                }
                break;
            // Stops at the first denial with one dialog; BLE starts only when the loop reaches the
            // last entry with every earlier one granted.
            case 1003:
                Logger.d(Arrays.toString(grantResults));
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.no_permission),
                                    getString(R.string.determine), v -> {
                                    });
                            break;
                        } else {
                            // Worked example for three permissions: results granted, granted,
                            // denied show the dialog at index 2 and stop; all granted reach index
                            // 2 where 2 + 1 equals 3, so BLE starts once.
                            if (i + 1 == grantResults.length) {
                                BleController.getInstance().initBle(this);
                                openBluetoothLink();
                            }
                        }

                    }
                }
                break;
        }
    }
    private void onLocationPermissionGranted(List permissions) {
        BleController.getInstance().initBle(this);
    }
    private void onLocationPermissionDenied(List permissions) {
        showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.no_permission),
                getString(R.string.determine), v -> {
                });
    }
    /**
     * Runs on every return to the home screen: the Bluetooth icon is refreshed because the
     * connection may have changed elsewhere, a pending invitation is reopened and system messages
     * are reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBlueToolAnimation();
        // Reopens the invitation until an event clears invitationAccount, so returning here before
        // the invitation opened tries again.
        if (invitationAccount != null) {
            openRemoteInvitation(this, invitationAccount);
        }

        // Refreshes the sun or moon state and the list used by the messages dialog.
        loadSystemMessages();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Without BLE support it shows an error dialog; with Bluetooth off it only asks the system to
     * enable it, so the user has to tap again; with Bluetooth on it opens the link screen for
     * result 1000.
     */
    private void openBluetoothLink() {
        logPageEvent("蓝牙");
        if (BleManager.getInstance().isSupportBle()) {
            // After enabling, nothing continues automatically; the link screen opens only on the
            // next tap.
            if (BleManager.getInstance().isBlueEnable()) {
                Logger.d("蓝牙已开，进入蓝牙页面");
                Intent intent = new Intent(currentActivity, LinkBluetoothActivity.class);
                startActivityForResult(intent, 1000);
            } else {
                Logger.d("未开蓝牙");
                BleManager.getInstance().enableBluetooth();
            }
        } else {
            Logger.d("设备不支持蓝牙");
            // The device has no BLE support, so nothing further happens here.
            showTitledDialog(getString(R.string.warm_tips), getString(R.string.the_device_not_authorized), getString(R.string.determine));
        }
    }

    /**
     * With a connected device it opens CtrlActivityV2 and passes the model under EXTRA_STRING;
     * otherwise it starts the permission flow, which leads to the Bluetooth link screen. The ac
     * argument is only used as the intent context.
     */
    public void openControlActivity(Activity ac, String model) {
        if (BleController.getInstance().isConnected()) {
            Intent intent = new Intent(ac, CtrlActivityV2.class);
            intent.putExtra("EXTRA_STRING", model);
            startActivity(intent);
        } else {
            requestBluetoothPermission();
        }
    }
    /**
     * The request codes tell the two cases apart in onRequestPermissionsResult.
     */
    private void requestBluetoothPermission() {
        // Android S added the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions, so they
        // are requested together with fine location; earlier versions need only location for BLE
        // scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger.d("高版本申请系统权限");
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION},
                    1003);
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
        }
    }
    /**
     * Caches customer-service contacts in preferences under kf_phone, kf_wechat and kf_email; a
     * response without data or a failure keeps whatever was stored before.
     */
    private void loadCustomerService() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/getkf"), false, false);
        OkGo.<KfModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<KfModel>(signModel) {
                    @Override
                    public void onDataParsed(KfModel kfModel) {
                        // All three values are written together whenever data is present, so the
                        // stored fields always come from the same response.
                        if (kfModel.data != null) {
                            PrefsUtils.putString("kf_phone", kfModel.data.phone);
                            PrefsUtils.putString("kf_wechat", kfModel.data.wechat);
                            PrefsUtils.putString("kf_email", kfModel.data.email);
                        }
                    }

                    @Override
                    public void onFailure(ErrorModel errorModel) {
                    }
                });

    }
    /**
     * Reports a popup click with its id under the popupid parameter; the reply is ignored either
     * way.
     */
    private void trackPopupClick(String id) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/popup/track"), false, false,
                "popupid", id);
        OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ErrorModel>(signModel) {
                    @Override
                    public void onDataParsed(ErrorModel errorModel) {
                    }

                    @Override
                    public void onFailure(ErrorModel errorModel) {
                    }
                });

    }
    private void logPageEvent(String jump) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "首页");
        params.put("jump", jump);
    }
    /**
     * Logs an MD5 of the account mobile number; App's user info and its account must be non-null
     * here.
     */
    private void logUserAlias() {
        Logger.d("别名： " + CommonUtils.getMd5(App.getInstance().getUserInfo().account.mobile));
    }
    private void uploadUsageData() {
        long todayUsedTimes = PrefsUtils.getLong("TODAY_USE_COUNT", 0);
        long todayUsedTimer = PrefsUtils.getLong("TODAY_USE_TIME", 0);
        Logger.d("today count :" + todayUsedTimes + " today timer: " + todayUsedTimer + " s");
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/setusagedata"), false, true,
                "counter", todayUsedTimes + "", "time", todayUsedTimer + "");
        OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ErrorModel>(signModel) {
                    @Override
                    public void onDataParsed(ErrorModel baseModel) {
                    }

                    @Override
                    public void onFailure(ErrorModel errorModel) {
                    }
                });
    }
    /**
     * Marks one system message read by sending its id under the id parameter; success and failure
     * are both ignored, and the list is refreshed separately by loadSystemMessages.
     */
    private void markMessageRead(String messageId) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/setmsgread"), false, false,
                "id", messageId);
        OkGo.<SysMessageModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<SysMessageModel>(signModel) {
                    @Override
                    public void onDataParsed(SysMessageModel sysMessage) {
                    }

                    @Override
                    public void onFailure(ErrorModel errorModel) {
                    }
                });
    }
    /**
     * Builds a four-page guide shown only when CommonUtils.isFirst is true for guide_home1. On
     * each page the layout-ready callback brings the relevant menu views above the overlay, types
     * a localized hint and on tap moves to the next page; the last tap restores the background and
     * removes the guide.
     */
    private void showGuide() {

        String language = CommonUtils.getMyLanguage();
        // When isFirst is false no guide is built, but the z-order lines at the end of this method
        // still run.
        if (CommonUtils.isFirst("guide_home1")) {
            // Pages appear in the order they are added; the showPage calls in each tap handler
            // rely on that order to step through 1, 2 and 3.
            GuideLauncher.with(this)
                    .setLabel("guide1")
                    .alwaysShow(true)
                    .setOnPageSwitchListener(new PageSwitchListener() {
                        @Override
                        public void onPageSwitched(int page) {
                            Logger.d("引导页切换：" + page);
                        }
                    })
                    .addGuidePage(GuidePageConfig.newInstance()
                            .addHighlight(guideView)
                            .setLayoutRes(R.layout.layout_guide_main)
                            .setOnLayoutReadyListener(new LayoutReadyListener() {
                                @Override
                                public void onLayoutReady(View view, GuideController guideController) {
                                    Logger.d("显示引导");
                                    // The Bluetooth highlight view is made visible on the first
                                    // page and hidden again on the last.
                                    vBlueTool.setVisibility(View.VISIBLE);
                                    vBlueTool.bringToFront();
                                    laBlueTool.bringToFront();
                                    PrinterTextView textView = view.findViewById(R.id.printerTextView);
                                    // The typed text comes from a string resource; setColorText
                                    // then colors the given phrases inside it, so those phrases
                                    // have to appear in the translated string.
                                    textView.configurePrint(getString(R.string.connect_your_device), 100, "|");
                                    // Most languages pass two phrase and color pairs; the Japanese
                                    // branch colors a single phrase.
                                    if (language.equals("zh-CN"))
                                        textView.setColorText("星雀星球", "#FFD85F", "连接蓝牙", "#88FCFF");
                                    else if (language.equals("zh-TW")) {
                                        textView.setColorText("星雀星球", "#FFD85F", "連接藍牙", "#88FCFF");
                                    } else if (language.equals("ja-JP")) {
                                        textView.setColorText("ブルートゥース接続ボタンをクリックすると、接続されます!", "#88FCFF");
                                    } else if (language.equals("ru-RU")) {
                                        textView.setColorText("планету Старларка", "#FFD85F", "Bluetooth", "#88FCFF");
                                    } else
                                        textView.setColorText("The planet Of Starlark", "#FFD85F", "BLUETOOTH", "#88FCFF");
                                    textView.startTyping();
                                    // Tapping anywhere on the page layout advances the guide.
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.d("下一页");
                                            guideController.showPage(1);
                                        }
                                    });
                                }
                            }))
                    .addGuidePage(GuidePageConfig.newInstance()
                            .addHighlight(guideView)
                            .setLayoutRes(R.layout.layout_guide_main)
                            .setOnLayoutReadyListener(new LayoutReadyListener() {
                                @Override
                                public void onLayoutReady(View view, GuideController guideController) {
                                    Logger.d("显示引导2");
                                    vBlueTool.bringToFront();
                                    laStart.bringToFront();
                                    PrinterTextView textView = view.findViewById(R.id.printerTextView);
                                    textView.configurePrint(getString(R.string.connect_success2), 100, "|");
                                    // Phrases and colors per language for the start page; the
                                    // first phrase is cyan and the second yellow, reversed from
                                    // the first page.
                                    if (language.equals("zh-CN"))
                                        textView.setColorText("START", "#88FCFF", "开启星雀之旅", "#FFD85F");
                                    else if (language.equals("zh-TW")) {
                                        textView.setColorText("START", "#88FCFF", "開啟星雀之旅", "#FFD85F");
                                    } else if (language.equals("ja-JP")) {
                                        textView.setColorText("START", "#88FCFF", "旅が始まります。", "#FFD85F");
                                    } else if (language.equals("ru-RU")) {
                                        textView.setColorText("СТАРТ", "#88FCFF", "себя мир Старларка", "#FFD85F");
                                    } else
                                        textView.setColorText("START", "#88FCFF", "a wonderful world", "#FFD85F");
                                    textView.startTyping();
                                    // Moves to the third page, which uses a transparent background
                                    // and the other guide layout.
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.d("下一页");
                                            guideController.showPage(2);
                                        }
                                    });
                                }
                            }))
                    .addGuidePage(GuidePageConfig.newInstance()
                            .addHighlight(guideView)
                            .setBackgroundColor(getResources().getColor(R.color.transparent))
                            .setLayoutRes(R.layout.layout_guide_other)
                            .setOnLayoutReadyListener(new LayoutReadyListener() {
                                @Override
                                public void onLayoutReady(View view, GuideController guideController) {
                                    Logger.d("显示引导3");
                                    vBlueTool.bringToFront();
                                    // The third page lifts the sun or moon image together with the
                                    // shop, profile and invitation items it describes.
                                    ivMoonAndSun.bringToFront();
                                    laShop.bringToFront();
                                    laMy.bringToFront();
                                    laInvitation.bringToFront();
                                    PrinterTextView textView = view.findViewById(R.id.printerTextView);
                                    textView.configurePrint(getString(R.string.messsage_pink), 100, "|");
                                    if (language.equals("zh-CN"))
                                        textView.setColorText("远程互动", "#88FCFF", "星雀宇宙贩卖机", "#FFD85F");
                                    else if (language.equals("zh-TW")) {
                                        textView.setColorText("遠程互動", "#88FCFF", "星雀宇宙販賣機", "#FFD85F");
                                    } else if (language.equals("ja-JP"))
                                        textView.setColorText("遠隔操作", "#88FCFF", "宇宙自販機", "#FFD85F");
                                    else if (language.equals("ru-RU")) {
                                        textView.setColorText("удаленное взаимодействие", "#88FCFF", "магазин Старларка", "#FFD85F");
                                    } else
                                        textView.setColorText("REMOTE CONTROL", "#88FCFF", "STARLARK SHOP", "#FFD85F");
                                    textView.startTyping();
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.d("下一页");
                                            guideController.showPage(3);
                                        }
                                    });
                                }
                            }))
                    .addGuidePage(GuidePageConfig.newInstance()
                            .addHighlight(guideView)
                            .setBackgroundColor(getResources().getColor(R.color.transparent))
                            .setLayoutRes(R.layout.layout_guide_main)
                            .setOnLayoutReadyListener(new LayoutReadyListener() {
                                @Override
                                public void onLayoutReady(View view, GuideController guideController) {
                                    Logger.d("显示引导4");
                                    // The background is dimmed to 0.2 alpha for the final page and
                                    // restored to full alpha only by the closing tap.
                                    bgAnim.setAlpha(0.2f);
                                    ivMoonAndSun.bringToFront();
                                    laShop.bringToFront();
                                    laBlueTool.bringToFront();
                                    laMy.bringToFront();
                                    laInvitation.bringToFront();
                                    // Hides the Bluetooth highlight view that the first page made
                                    // visible.
                                    vBlueTool.setVisibility(View.GONE);
                                    PrinterTextView textView = view.findViewById(R.id.printerTextView);
                                    textView.configurePrint(getString(R.string.practice_makes_perfect), 100, "|");

                                    textView.startTyping();
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.d("关闭引导");
                                            // Restores the background before the guide is removed,
                                            // since nothing else resets the alpha.
                                            bgAnim.setAlpha(1f);
                                            guideController.remove();

                                        }
                                    });
                                }
                            }))
                    .show();

        }
        // Always runs, guide or not, so these views end up above the others in the home layout.
        vBlueTool.bringToFront();
        ivMoonAndSun.bringToFront();
        laShop.bringToFront();
        laMy.bringToFront();
        laInvitation.bringToFront();
    }
    /**
     * Shows the head of msgs and marks it read; "next" drops the head and shows the following
     * entry. Because msgs is the systemMessages field itself, the removals shrink the shared list
     * until loadSystemMessages replaces it. Example with three messages: #1 is shown and marked
     * read, next shows #2, next shows #3 with one left, so next is hidden and messages are
     * reloaded.
     */
    private void showSystemMessageDialog(List<SysMessageModel.MessageModel> msgs) {
        Dialog dialog = new Dialog(currentActivity, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);//点击弹窗外部关闭弹窗
        dialog.show();
        Window window = dialog.getWindow();
        // The content is set after show, once the dialog window exists; the width fills the screen
        // and the height wraps the content.
        window.setContentView(R.layout.dialog_massage_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//屏幕宽度自适配，高度自适配
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.model_anim);
        TextView msgTitle = dialog.findViewById(R.id.tvMsgTitle);
        TextView msgContent = dialog.findViewById(R.id.tvMsgTitleC);
        TextView msgBottomText = dialog.findViewById(R.id.tvBottomText);
        msgBottomText.setText(Html.fromHtml(getString(R.string.msg_string)));
        // When the list is non-empty the first message is displayed at once and reported as read.
        if (msgs.size() > 0) {//存在系统信息
            msgTitle.setText(msgs.get(0).big_name);
            msgContent.setText(msgs.get(0).content);
            // Messages without an id fall back to systemId when reporting them read.
            String msgId = msgs.get(0).id == null ? msgs.get(0).systemId : msgs.get(0).id;
            markMessageRead(msgId);
        }
        // With one or zero messages there is nothing to page to, so next is hidden and the list is
        // reloaded straight away.
        if (msgs.size() <= 1) {
            dialog.findViewById(R.id.tvNext).setVisibility(View.GONE);
            loadSystemMessages();
        }
        dialog.findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check makes extra taps harmless once only one message is left.
                if (msgs.size() > 1) {
                    // Removes from the shared list, so a later tap on the sun or moon image sees
                    // only the messages not yet paged past.
                    msgs.remove(0);
                    msgTitle.setText(msgs.get(0).big_name);
                    msgContent.setText(msgs.get(0).content);
                    String msgId = msgs.get(0).id == null ? msgs.get(0).systemId : msgs.get(0).id;
                    markMessageRead(msgId);
                    if (msgs.size() <= 1) {
                        dialog.findViewById(R.id.tvNext).setVisibility(View.GONE);
                        loadSystemMessages();
                    }
                }
            }
        });
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Shows the server update text; cancel only closes the dialog, while confirm closes it and
     * downloads the file from updateBean.link.
     */
    private void showUpdateDialog(UpdateModel.UpdateBean updateBean) {

        Logger.d(updateBean.toString());
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_update);
        dialog.setCanceledOnTouchOutside(true);//点击弹窗外部关闭弹窗
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvUpdateMsg = dialog.findViewById(R.id.tvUpdateMsg);
        // The dialog text is the msg field of the update data.
        tvUpdateMsg.setText(updateBean.msg);
        dialog.findViewById(R.id.tvDetermine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the download starts so the progress dialog
                // replaces it.
                downloadUpdate(updateBean.link);
            }
        });
        dialog.show();
    }
    /**
     * Downloads the update into the app's internal files directory and shows progress as six star
     * images; on success it installs or first asks for permission to install unknown apps, on
     * error it shows a failure dialog.
     */
    private void downloadUpdate(String url) {
        Dialog progressDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_update_progress);
        // An outside tap cannot close the progress dialog; only the error or success callbacks
        // dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);

        ImageView image1 = progressDialog.findViewById(R.id.ivUpdateImage1);
        ImageView image2 = progressDialog.findViewById(R.id.ivUpdateImage2);
        ImageView image3 = progressDialog.findViewById(R.id.ivUpdateImage3);
        ImageView image4 = progressDialog.findViewById(R.id.ivUpdateImage4);
        ImageView image5 = progressDialog.findViewById(R.id.ivUpdateImage5);
        ImageView image6 = progressDialog.findViewById(R.id.ivUpdateImage6);
        // A GET request on the given URL through OkGo; the file callback writes the body to disk.
        GetRequest<File> request = OkGo.<File>get(url);
        // The file name is the URL with the fixed download prefix in the code removed, so a URL
        // made of that prefix followed by app.apk is saved as app.apk.
        request.execute(new FileCallback(currentActivity.getFilesDir().getAbsolutePath(), url.replace("http://downloads.example/", "")) {
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                progressDialog.dismiss();
                showSimpleDialog(getString(R.string.update_loading_fail), getString(R.string.iknow));
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // The fraction from 0 to 1 becomes a truncated percent; for example 0.257 gives
                // 25, which falls in the 19 to 35 band and lights three stars.
                int pro = (int) (progress.fraction * 100);
                Logger.e("当前进度" + pro);
                // The bands use strict bounds: below 8 lights one star, 9 to 17 two, 19 to 35
                // three, 37 to 53 four, 55 to 71 five, and 73 to 99 five plus the final image
                // animation; the sixth image keeps the same picture throughout.
                if (pro < 8) {
                    image1.setImageResource(R.mipmap.update_light_star);
                    image2.setImageResource(R.mipmap.update_small_star);
                    image3.setImageResource(R.mipmap.update_small_star);
                    image4.setImageResource(R.mipmap.update_small_star);
                    image5.setImageResource(R.mipmap.update_small_star);
                    image6.setImageResource(R.mipmap.update_last);
                } else if (pro > 8 && pro < 18) {
                    image1.setImageResource(R.mipmap.update_light_star);
                    image2.setImageResource(R.mipmap.update_light_star);
                    image3.setImageResource(R.mipmap.update_small_star);
                    image4.setImageResource(R.mipmap.update_small_star);
                    image5.setImageResource(R.mipmap.update_small_star);
                    image6.setImageResource(R.mipmap.update_last);
                } else if (pro > 18 && pro < 36) {
                    image1.setImageResource(R.mipmap.update_light_star);
                    image2.setImageResource(R.mipmap.update_light_star);
                    image3.setImageResource(R.mipmap.update_light_star);
                    image4.setImageResource(R.mipmap.update_small_star);
                    image5.setImageResource(R.mipmap.update_small_star);
                    image6.setImageResource(R.mipmap.update_last);
                } else if (pro > 36 && pro < 54) {
                    image1.setImageResource(R.mipmap.update_light_star);
                    image2.setImageResource(R.mipmap.update_light_star);
                    image3.setImageResource(R.mipmap.update_light_star);
                    image4.setImageResource(R.mipmap.update_light_star);
                    image5.setImageResource(R.mipmap.update_small_star);
                    image6.setImageResource(R.mipmap.update_last);
                } else if (pro > 54 && pro < 72) {
                    image1.setImageResource(R.mipmap.update_light_star);
                    image2.setImageResource(R.mipmap.update_light_star);
                    image3.setImageResource(R.mipmap.update_light_star);
                    image4.setImageResource(R.mipmap.update_light_star);
                    image5.setImageResource(R.mipmap.update_light_star);
                    image6.setImageResource(R.mipmap.update_last);
                } else if (pro > 72 && pro < 100) {
                    image1.setImageResource(R.mipmap.update_light_star);
                    image2.setImageResource(R.mipmap.update_light_star);
                    image3.setImageResource(R.mipmap.update_light_star);
                    image4.setImageResource(R.mipmap.update_light_star);
                    image5.setImageResource(R.mipmap.update_light_star);
                    image6.setImageResource(R.mipmap.update_last);
                    image6.animate().scaleX(1f).scaleY(1f).alpha(1f).start();
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                // Stored in the field so installApk can find the file, including after the detour
                // through the settings screen.
                apkPath = file.getAbsolutePath();
                Logger.e(file.getAbsolutePath());
                //安装apk
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    // Before Android O no per-app install permission exists, so installation
                    // starts at once.
                    installApk();
                } else {
                    // From Android O on the app needs permission to install unknown apps; without
                    // it the user is sent to settings.
                    boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (!haveInstallPermission) {//没有权限
                        // The package URI opens the settings page for this app only.
                        Uri packageUri = Uri.parse("package:" + getPackageName());
                        Logger.e(packageUri.toString());
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        // Installation continues in onActivityResult under request code 1001 when
                        // the user returns with the permission granted.
                        startActivityForResult(intent, 1001);
                    } else {
                        installApk();
                    }
                }
                // Dismissed in every success branch, whether the install started or the settings
                // screen opened.
                progressDialog.dismiss();
            }

        });
        progressDialog.show();
    }
    /**
     * A tap on the sun or moon image opens the messages dialog only when the last load returned at
     * least one message; a null or empty list does nothing.
     */
    @OnClick({R.id.ivMoonAndSun})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivMoonAndSun:
                if (systemMessages != null && systemMessages.size() > 0)
                    showSystemMessageDialog(systemMessages);
                break;
        }
    }
}
