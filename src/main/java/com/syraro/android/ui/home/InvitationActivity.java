/*
 * Shows the signed-in user's avatar, nickname and invite code, and a server-loaded list of past
 * invitation partners whose rows can be deleted or invited again. Looking up an account by code,
 * from a row or from the input sheet, leads to showInvitationDialog, which sends or answers an
 * invitation through BleController.sendChatMessageWithAttrs and starts a 30-second CountDownTimer.
 * Replies arrive later through onEvent, which routes them to showErrorDialog, checkBluetoothLink
 * or CtrlActivityV2. The fields dialog, timer, inviterAccount and userInfo are shared by all of
 * these paths. userInfo must be read in initViews before any invitation dialog is built, because
 * the dialog reads its account uid.
 */
package com.syraro.android.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.clj.fastble.BleManager;
import com.lzy.okgo.OkGo;
import com.syraro.android.AppConstants;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.InvitationLogModel;
import com.syraro.android.models.InvitationUserModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.ui.bluetooth.LinkBluetoothActivity;
import com.syraro.android.ui.ctrl.CtrlActivityV2;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.ImageLoader;
import com.syraro.android.utils.JsonUtils;
import com.syraro.android.utils.LocaleHelper;
import com.syraro.android.views.PrinterTextView;
import com.syraro.android.views.ScaleImageLoadingButton;
import com.syraro.android.views.guidance.Guide;
import com.syraro.android.views.guidance.listener.OnLayoutInflatedListener;
import com.syraro.android.views.guidance.model.GuidePage;
import com.syraro.android.views.guidance.model.HighLight;
import com.syraro.android.views.guide.core.Controller;

import lib.log.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class InvitationActivity extends SuperBaseActivity {
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvUsername)
    TextView tvUsername;
    @BindView(R.id.tvInvitationCode)
    TextView tvInvitationCode;
    @BindView(R.id.sbCopy)
    ScaleImageLoadingButton sbCopy;
    @BindView(R.id.sbTextInput)
    ScaleImageLoadingButton sbTextInput;
    @BindView(R.id.linkLayoutHeader)
    LinearLayout linkLayoutHeader;
    @BindView(R.id.ivGuide)
    ImageView ivGuide;
    @BindView(R.id.inputCodeLayout)
    LinearLayout inputCodeLayout;
    @BindView(R.id.invitationCodeLayout)
    LinearLayout invitationCodeLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Holds only the dialog built by showInvitationDialog. showErrorDialog, checkBluetoothLink,
     * the INVITE_ANSWERED branch and onDestroy act on it only when it is non-null and showing. The
     * code-search sheet in showInputInvitationDialog uses a local variable of the same name, so it
     * is never stored here.
     */
    public Dialog dialog;
    /**
     * Only the latest timer is kept here. Every path that closes the invitation dialog cancels it
     * first, so a timeout cannot fire after the user has already acted; the back key does not, so
     * showInvitationDialog cancels it before starting the next.
     */
    CountDownTimer timer;
    /**
     * 对方的用户信息
     */
    private UserInfo.AccountBean inviterAccount;
    /**
     * 自己信息
     */
    private UserInfo userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dialog_invitation;
    }

    @Override
    protected void initViews() {
        // The rest of initViews and showInvitationDialog read userInfo.account with no null check,
        // so an account must already be stored in App when this screen opens.
        userInfo = App.getInstance().getUserInfo();
        // With the USER_INFO extra the screen was opened for someone else's invitation. The same
        // extra is checked again in showErrorDialog to decide whether confirming a cancellation
        // closes the screen.
        if (getIntent().hasExtra("USER_INFO")) {
            inviterAccount = (UserInfo.AccountBean) getIntent().getSerializableExtra("USER_INFO");
        }
        // Posts the same event type that onEvent listens for. The key INVITATION_OPENED differs from REMOTE_EXITED,
        // so this post does not trigger the finish branch in onEvent.
        EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT, AppConstants.INVITATION_OPENED));
        ImageLoader.getInstance().loadUrlAsBackground(currentActivity, ivAvatar, userInfo.account.smallAvatar);
        tvInvitationCode.setText(userInfo.account.inviteCode);
        tvUsername.setText(userInfo.account.nickname);

        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false));
        // Russian gets its own row layout and smaller button text. AutoSizeUtils.mm2px turns the
        // size in AutoSize mm units into pixels for setTextSize, e.g. 14 for the input button and
        // 11 for the copy button.
        int itemId = R.layout.item_invitation;
        if (CommonUtils.getMyLanguage().equals("ru-RU")) {
            itemId = R.layout.item_invitation_ru;
            sbTextInput.setTextSize(AutoSizeUtils.mm2px(currentActivity, 14));
            sbCopy.setTextSize(AutoSizeUtils.mm2px(currentActivity, 11));
        }
        // The adapter starts with no data. The list stays empty until the invite-log request below
        // returns and calls setNewInstance.
        InvitationAdapter invitationAdapter = new InvitationAdapter(itemId, null);
        recyclerView.setAdapter(invitationAdapter);
        // onItemChildClick fires only for child ids registered here, so both the delete icon and
        // the invite button must be listed.
        invitationAdapter.addChildClickViewIds(R.id.sivDel, R.id.sbInvitation);
        invitationAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                InvitationLogModel.InvitationLogInfo logInfo = invitationAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.sivDel: {
                        // The record id is turned into a string with + "" before it is packed into
                        // the signed parameters under the key inviteId.
                        SignModel delSignModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/delsingleinvitelog"), false, false, "inviteId", logInfo.id + "");
                        // Inside this anonymous listener, this is the listener and not the
                        // activity, so the request is tagged with the listener object.
                        OkGo.<UserCheckBean>post(delSignModel.url).tag(this).upJson(delSignModel.params).execute(new SignedCallback<UserCheckBean>(delSignModel) {
                            @Override
                            public void onFailure(ErrorModel badModel) {

                            }

                            @Override
                            public void onDataParsed(UserCheckBean userCheckBean) {
                                // The row is removed by object rather than by position. The
                                // clicked record is still the one removed even if the list shifted
                                // while the request was running.
                                invitationAdapter.remove(logInfo);
                            }
                        });
                        break;
                    }
                    case R.id.sbInvitation: {
                        ScaleImageLoadingButton imageButton = (ScaleImageLoadingButton) view;
                        // The button shows a loading state until a reply arrives. Both onFailure
                        // and onDataParsed call showLabel, so either outcome restores it.
                        imageButton.showLoading();
                        // The partner's invite code from the log record is looked up again. The
                        // call opens an outgoing dialog with fresh account data rather than the
                        // copy held in the record.
                        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getaccountbyinvitecode"), false, false, "inviteCode", logInfo.accountInfo.inviteCode);
                        OkGo.<InvitationUserModel>post(signModel.url).tag(this).upJson(signModel.params).execute(new SignedCallback<InvitationUserModel>(signModel) {
                            @Override
                            public void onFailure(ErrorModel badModel) {
                                imageButton.showLabel();
                            }

                            @Override
                            public void onDataParsed(InvitationUserModel invitationUserModel) {
                                imageButton.showLabel();
                                // A non-null data field opens the outgoing dialog in mode 1.
                                // Otherwise the server's message text is shown as a plain notice
                                // and nothing is sent.
                                if (invitationUserModel.data != null) {
                                    showInvitationDialog(invitationUserModel.data, 1);
                                } else {
                                    showTitledDialog(currentActivity.getString(R.string.warm_tips), invitationUserModel.message, currentActivity.getString(R.string.determine));
                                }
                            }
                        });
                    }
                    break;
                }
            }
        });
        // Only the base signed parameters are sent, with no key/value pair. The reply's data list
        // replaces the adapter content at once.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getmyinvitelog"), false, false);
        OkGo.<InvitationLogModel>post(signModel.url).tag(this).upJson(signModel.params).execute(new SignedCallback<InvitationLogModel>(signModel) {
            @Override
            public void onDataParsed(InvitationLogModel invitationLogModel) {
                invitationAdapter.setNewInstance(invitationLogModel.data);
            }

            @Override
            public void onFailure(ErrorModel badModel) {

            }
        });

        // The guide opens automatically only when CommonUtils.isFirst reports a first visit for
        // this key. The ivGuide button can show it again at any time.
        if (CommonUtils.isFirst("guide_invitation")) {
            showGuide();
        }

        // inviterAccount is non-null only when the USER_INFO extra was present. A null uid means
        // there is no account to answer, so its status text is shown and confirming closes the
        // screen. With a uid, the incoming dialog opens in mode 2.
        if (inviterAccount != null) {
            if (inviterAccount.uid == null) {
                showNewDialogWithListener(getString(R.string.warm_tips), inviterAccount.status, getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                showInvitationDialog(inviterAccount, 2);
            }
        }
    }

    /**
     * Acts only while the invitation dialog is showing; otherwise the event is dropped with no
     * message. The timer is cancelled with the dialog so its timeout cannot stack a second notice.
     * The screen closes on confirm only for an incoming launch with event key INVITE_CANCELLED.
     */
    private void showErrorDialog(String translateMessage, int eventKey) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (timer != null) {
                timer.cancel();
            }

            // Whatever the key, the translated message is shown. The confirm listener closes the
            // screen only in the case the class comment names, so after a refusal the user stays
            // on this screen.
            showNewDialogWithListener(getString(R.string.warm_tips), translateMessage, getString(R.string.determine), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getIntent().hasExtra("USER_INFO") && eventKey == AppConstants.INVITE_CANCELLED) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Same guard as showErrorDialog: without a showing invitation dialog nothing happens. When
     * both BleManager checks pass, the user is offered the link screen. When only the first
     * passes, a connect prompt runs BleManager.getInstance().enableBluetooth(). Otherwise the device-not-authorized notice
     * is shown.
     */
    private void checkBluetoothLink(String translateMessage, int eventKey) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (timer != null) {
                timer.cancel();
            }
            if (BleManager.getInstance().isSupportBle()) {
                if (BleManager.getInstance().isBlueEnable()) {
                    // The lambda drops the click into startLinkBluetooth, whose View parameter
                    // exists only to fit the listener signature.
                    showConfirmDialog(null, translateMessage, getString(R.string.link_ble), view -> startLinkBluetooth(view));
                } else {
                    showConfirmDialog(getString(R.string.warm_tips), getString(R.string.connect_device_bluetooth), getString(R.string.connect_ble), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // enableBluetooth is posted to the UI thread from inside a click
                            // listener that already runs there. It is queued after the current
                            // click handling instead of running inline.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BleManager.getInstance().enableBluetooth();
                                }
                            });
                        }
                    });
                }
            } else {
                showTitledDialog(getString(R.string.warm_tips), getString(R.string.the_device_not_authorized), getString(R.string.determine));
            }
        }
    }

    /**
     * 实现语言的切换
     */
    @NonNull
    public static Resources getLocaleResources(Context context, Locale targetResourceLocale) {
        // The configuration is copied, not changed in place, so only the returned Resources use
        // the target locale. The activity's own resources and UI language stay unchanged.
        Configuration conf = context.getResources().getConfiguration();
        Configuration newConf = new Configuration(conf);
        newConf.setLocale(targetResourceLocale);//重写设置语言
        // createConfigurationContext yields a context whose getString resolves against the new
        // locale. For example, Locale.CHINA returns the Chinese text of a string even when the app
        // shows English. This is how outgoing chat messages get fixed Chinese text and
        // translateMessage picks the user's language.
        Context newContext = context.createConfigurationContext(newConf);
        return newContext.getResources();
    }

    private void startLinkBluetooth(View view) {
        Intent intent = new Intent(currentActivity, LinkBluetoothActivity.class);
        // The boolean extra FORM is passed as false for LinkBluetoothActivity to read.
        intent.putExtra("FORM", false);
        startActivity(intent);
    }

    /**
     * Builds a four-page highlight guide. Each page inflates a guide layout, types a string
     * resource with PrinterTextView and colours phrases chosen by the current language. A tap on a
     * page calls controller.showPage with the next index (1, 2, 3), and the last page calls
     * controller.remove to close the guide.
     */
    private void showGuide() {
        // The language is read once and captured by all four page listeners, so a language change
        // while the guide is open does not affect it.
        String language = CommonUtils.getMyLanguage();
        Guide.with(this)
                .setLabel("guide2")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(invitationCodeLayout)
                        .addHighLight(sbCopy)
                        .setLayoutRes(R.layout.layout_guide_main)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {
                                Logger.log("显示引导");
                                PrinterTextView printerTextView = view.findViewById(R.id.printerTextView);
                                // The full text comes from the string resource. The setColorText
                                // arguments that follow alternate phrase and hex colour, and they
                                // must match words that appear in that text for the current
                                // language.
                                printerTextView.configurePrint(getString(R.string.remote_play1), 100, "|");
                                if (language.equals("zh-CN")) {
                                    printerTextView.setColorText("远程互动", "#FFD85F", "邀请码", "#88FCFF", "分享", "#88FCFF", "复制", "#88FCFF");
                                } else if (language.equals("zh-TW")) {
                                    printerTextView.setColorText("遠程互動", "#FFD85F", "邀請碼", "#88FCFF", "分享", "#88FCFF", "復製", "#88FCFF");
                                } else if (language.equals("ja-JP")) {
                                    printerTextView.setColorText("遠隔操作", "#FFD85F", "招待コードはこちら.", "#88FCFF", "お友達に送信してください。", "#88FCFF");
                                } else if (language.equals("ru-RU")) {
                                    printerTextView.setColorText("удаленного взаимодействия", "#FFD85F"
                                            , "пригласительный код", "#88FCFF", "скопировать", "#88FCFF");
                                } else {
                                    printerTextView.setColorText("remote interaction", "#FFD85F"
                                            , "invitation code", "#88FCFF", "SHARE", "#88FCFF", "copy", "#88FCFF");
                                }
                                // Typing starts only after the colour phrases are set, so the
                                // colouring is in place before any characters appear.
                                printerTextView.startTyping();
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Indexes count from zero, so this first page moves to the
                                        // second.
                                        controller.showPage(1);
                                    }
                                });

                            }
                        })

                )
                .addGuidePage(GuidePage
                        .newInstance()
                        .addHighLight(inputCodeLayout)
                        .setLayoutRes(R.layout.layout_guide_main)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {
                                PrinterTextView printerTextView = view.findViewById(R.id.printerTextView);
                                printerTextView.configurePrint(getString(R.string.remote_play2), 100, "|");
                                if (language.equals("zh-CN")) {
                                    printerTextView.setColorText("对方的", "#88FCFF", "互动邀请", "#FFD85F");
                                } else if (language.equals("zh-TW")) {
                                    printerTextView.setColorText("對方的", "#88FCFF", "互動邀請", "#FFD85F");
                                } else if (language.equals("ja-JP")) {

                                } else if (language.equals("ru-RU")) {
                                    printerTextView.setColorText("пригласительный", "#88FCFF"
                                            , "удаленному взаимодействию", "#FFD85F");
                                } else {
                                    printerTextView.setColorText("friend's invitation code", "#88FCFF"
                                            , "remote interaction", "#FFD85F");
                                }
                                printerTextView.startTyping();
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        controller.showPage(2);
                                    }
                                });
                            }
                        })
                )

                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(linkLayoutHeader)
                        .addHighLight(recyclerView)
                        .setLayoutRes(R.layout.layout_guide_main)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {
                                PrinterTextView printerTextView = view.findViewById(R.id.printerTextView);
                                printerTextView.configurePrint(getString(R.string.all_past_partner), 100, "|");
                                if (language.equals("zh-CN")) {
                                    printerTextView.setColorText("连接记录", "#FFD85F", "成功连接过", "#88FCFF", "删除", "#FFD85F");
                                } else if (language.equals("zh-TW")) {
                                    printerTextView.setColorText("連接記錄", "#FFD85F", "成功連接過", "#88FCFF", "刪除", "#FFD85F");
                                } else if (language.equals("ja-JP")) {
                                    printerTextView.setColorText("接続履歴", "#FFD85F", "接続に成功", "#88FCFF", "削除", "#FFD85F");
                                } else if (language.equals("ru-RU")) {
                                    printerTextView.setColorText("История подключения", "#FFD85F",
                                            "Успешные подключения ", "#88FCFF", "удалить", "#FFD85F");
                                } else {
                                    printerTextView.setColorText("Connection History", "#FFD85F", "recorded", "#88FCFF", "delete", "#FFD85F");
                                }
                                printerTextView.startTyping();
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        controller.showPage(3);
                                    }
                                });
                            }
                        })
                )
                .addGuidePage(GuidePage
                        .newInstance()
                        .addShapedHighLight(ivGuide,
                                HighLight.Shape
                                        .CIRCLE,
                                -AutoSizeUtils.mm2px(currentActivity, 10))
                        .setLayoutRes(R.layout.layout_guide_other2)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {
                                PrinterTextView printerTextView = view.findViewById(R.id.printerTextView);
                                printerTextView.configurePrint(getString(R.string.forget_me), 100, "|");
                                if (language.equals("zh-CN")) {
                                    printerTextView.setColorText("随时来找我", "#FFD85F");
                                } else if (language.equals("zh-TW")) {
                                    printerTextView.setColorText("隨時來找我", "#FFD85F");
                                } else if (language.equals("ja-JP")) {
                                    printerTextView.setColorText("いつでも会いに来てください。", "#FFD85F");
                                } else if (language.equals("ru-RU")) {
                                    printerTextView.setColorText("Приходите меня в любое время!", "#FFD85F");
                                } else {
                                    printerTextView.setColorText("Come and find me anytime", "#FFD85F");
                                }
                                printerTextView.startTyping();
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // remove closes the guide instead of moving on, because
                                        // this is the last page.
                                        controller.remove();
                                    }
                                });
                            }
                        })
                )
                .show();
    }

    /**
     * Returns the account from the USER_INFO extra, or the one most recently passed to
     * showInvitationDialog, which overwrites it. It is null when neither has happened.
     */
    public UserInfo.AccountBean getInviterAccount() {
        return inviterAccount;
    }

    private void showInputInvitationDialog() {
        // This sheet lives in a local variable that hides the dialog field. The invitation timer
        // and the reply handlers in onEvent never see it.
        Dialog dialog = CommonUtils.getBottomDialog(currentActivity, R.layout.dialog_input_invitation, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Logger.e("主动弹出");
            }
        });
        // Tapping the vBg view closes the sheet without a search.
        dialog.findViewById(R.id.vBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        EditText edtInvitationCode = dialog.findViewById(R.id.edtInvitationCode);
        View sbSearch = dialog.findViewById(R.id.sbSearch);
        sbSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode = edtInvitationCode.getText().toString();
                // An empty field shows the enter-code notice and sends nothing. Any other text,
                // including spaces, is sent as is.
                if (TextUtils.isEmpty(inviteCode)) {
                    showTitledDialog(currentActivity.getString(R.string.warm_tips), currentActivity.getString(R.string.enter_code), currentActivity.getString(R.string.determine));
                } else {
                    SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getaccountbyinvitecode"), false, false, "inviteCode", inviteCode);
                    // Here this is the click listener, which becomes the request tag. On failure
                    // the sheet stays open, because only onDataParsed dismisses it.
                    OkGo.<InvitationUserModel>post(signModel.url).tag(this).upJson(signModel.params).execute(new SignedCallback<InvitationUserModel>(signModel) {
                        @Override
                        public void onFailure(ErrorModel badModel) {

                        }

                        @Override
                        public void onDataParsed(InvitationUserModel invitationUserModel) {
                            // The sheet is closed before either result is shown, so the invitation
                            // dialog or message never opens on top of it.
                            dialog.dismiss();
                            if (invitationUserModel.data != null) {
                                showInvitationDialog(invitationUserModel.data, 1);
                            } else {
                                showTitledDialog(currentActivity.getString(R.string.warm_tips), invitationUserModel.message, currentActivity.getString(R.string.determine));
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Opens the invitation dialog. A sendOrReceive of 1 is outgoing: it sends the invitation at
     * once and hides the answer button. A value of 2 is incoming: it shows answer and refuse.
     * Either way the dialog replaces the stored one and starts a 30-second timer, cancelling the
     * earlier timer so it cannot act on this dialog (the back key closes a dialog without it).
     */
    public void showInvitationDialog(UserInfo.AccountBean accountBean, final int sendOrReceive) {
        /**
         * sendOrReceive
         * 1:点击邀请按钮后的弹窗
         * 2:别人主动邀请
         */
        this.inviterAccount = accountBean;
        // Along with the timer, inviterAccount has already been replaced by accountBean at this
        // point. channelId below reads the new partner's uid from inviterAccount.
        if (timer != null) {
            timer.cancel();
        }
        // The new dialog replaces the stored reference. Later guards in showErrorDialog,
        // checkBluetoothLink and onEvent see only this one.
        dialog = CommonUtils.getBottomDialog(currentActivity, R.layout.dialog_invitation_user);
        final LottieAnimationView laInvitationOtherAnim = dialog.findViewById(R.id.laInvitationOtherAnim);
        final TextView tvUsername = dialog.findViewById(R.id.tvUsername);
        final TextView tvWaitStatus = dialog.findViewById(R.id.tvWaitStatus);
        tvUsername.setText(accountBean.nickname);
        // The images folder is set before the animation JSON, which refers to the images in it.
        laInvitationOtherAnim.setImageAssetsFolder("anims/InvitationAnimation/images");
        laInvitationOtherAnim.setAnimation("anims/InvitationAnimation/invitation_lottie_girl.json");
        LinearLayout actionLayout = dialog.findViewById(R.id.llAction);
        LinearLayout actionAnswerLayout = dialog.findViewById(R.id.llActionAnswer);
        View vMiddle = dialog.findViewById(R.id.vMiddle);
        // Mode 1 leaves only the cancel row visible, with the answer layout and vMiddle hidden.
        // Mode 2 shows both rows and vMiddle, and its text asks the user to connect.
        if (sendOrReceive == 1) {
            tvWaitStatus.setText(currentActivity.getString(R.string.awaiting_response));
            actionAnswerLayout.setVisibility(View.GONE);
            vMiddle.setVisibility(View.GONE);
        } else {
            tvWaitStatus.setText(currentActivity.getString(R.string.inviting_you_connect));
            actionAnswerLayout.setVisibility(View.VISIBLE);
            vMiddle.setVisibility(View.VISIBLE);
        }
        // This row is cancel in mode 1 and refuse in mode 2. The timer is stopped first so a
        // timeout cannot also send a message. The outgoing text is always read from Chinese
        // resources through getLocaleResources, whatever language the user has.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                dialog.dismiss();
                if (sendOrReceive == 1) {
                    BleController.getInstance().sendChatMessageWithAttrs("VoiceInviterCancel", accountBean.uid, getLocaleResources(currentActivity, Locale.CHINA).getString(R.string.invitation_cancelled));
                } else {
                    BleController.getInstance().sendChatMessageWithAttrs("VoiceInviterRefuse", accountBean.uid, getLocaleResources(currentActivity, Locale.CHINA).getString(R.string.invitation_rejected));
                }
            }
        });
        // The channel id joins the local uid and the partner uid with '#'. For example, uids a1
        // and b2 give a1#b2. The same string is sent as IChannelID and IConversationID and passed
        // to CtrlActivityV2 as EXTRA_STRING.
        String channelId = userInfo.account.uid + "#" + inviterAccount.uid;
        // The answer layout is hidden in mode 1. Its click still cancels the timer and dismisses
        // the dialog first, but it only accepts and starts the control screen when the mode is 2.
        actionAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                dialog.dismiss();
                if (sendOrReceive == 2) {
                    Logger.log(userInfo.account.toString());
                    Logger.log(accountBean.toString());
                    // updateDeviceType runs before userInfo.account is turned into JSON, so the
                    // InviterInfo value reflects whatever that call changes.
                    userInfo.account.device.updateDeviceType();
                    // The attribute arguments after the uid and text come in key/value pairs.
                    // HardwareConnect is yes or no according to BleController.isConnected at the
                    // moment of answering.
                    BleController.getInstance().sendChatMessageWithAttrs("VoiceInviterAnswer", accountBean.uid, currentActivity.getString(R.string.invitation_accepted), "IChannelID", channelId, "IConversationID", channelId, "InviterInfo", JsonUtils.toJson(userInfo.account), "HardwareConnect", BleController.getInstance().isConnected() ? "yes" : "no");
                    Intent intent = new Intent(currentActivity, CtrlActivityV2.class);
                    intent.putExtra("EXTRA_OBJECT", accountBean);
                    // EXTRA_INT is 2 when the controller reports a connection and 1 otherwise. The
                    // INVITE_ANSWERED branch of onEvent uses the same rule.
                    intent.putExtra("EXTRA_INT", BleController.getInstance().isConnected() ? 2 : 1);
                    intent.putExtra("EXTRA_STRING", channelId);
                    currentActivity.startActivity(intent);
                    // This screen closes after starting the control screen, using the finish
                    // override and its exit animation.
                    finish();
                }
            }
        });

        // Only the outgoing mode sends a message as soon as the dialog is built. The incoming mode
        // waits for the user to answer or refuse.
        if (sendOrReceive == 1) {
            BleController.getInstance().sendChatMessageWithAttrs("VoiceInviter", accountBean.uid, currentActivity.getString(R.string.incoming_voice_call), "HardwareConnect", BleController.getInstance().isConnected() ? "yes" : "no", "IChannelID", channelId, "IConversationID", channelId, "InviterInfo", JsonUtils.toJson(userInfo.account));
            // The timer runs 30 * 1000 = 30000 ms with 1000 ms ticks. onTick does nothing, so only
            // onFinish matters.
            timer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Once the activity is finishing, no message is sent and no notice is shown.
                    if (isFinishing()) {
                        return;
                    }
                    if (sendOrReceive == 1) {
                        // The timeout acts only if this dialog is still showing. It sends a cancel
                        // message with Chinese timed-out text, closes the dialog and tells the
                        // user there was no response.
                        if (dialog != null && dialog.isShowing()) {
                            BleController.getInstance().sendChatMessageWithAttrs("VoiceInviterCancel", accountBean.uid, getLocaleResources(currentActivity, Locale.CHINA).getString(R.string.request_timed_out));
                            dialog.dismiss();
                            showTitledDialog(currentActivity.getString(R.string.warm_tips), currentActivity.getString(R.string.not_responding), currentActivity.getString(R.string.determine));
                        }
                    }
                    else {
                        showTitledDialog(currentActivity.getString(R.string.warm_tips), currentActivity.getString(R.string.request_timed_out), currentActivity.getString(R.string.determine));
                    }
                }
            }.start();
        }
        else {
            // For an incoming invitation, the timeout only shows a timed-out notice, and
            // confirming it closes the screen.
            timer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }
                    showNewDialogWithListener(currentActivity.getString(R.string.warm_tips), currentActivity.getString(R.string.request_timed_out), currentActivity.getString(R.string.determine), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }.start();
        }

    }


    /**
     * Every finish call in this class, including those in listeners and onEvent, goes through
     * here. overridePendingTransition comes right after super.finish, which is when Android
     * applies the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_model_in, R.anim.dialog_model_out);
    }

    /**
     * Dismissing a dialog that is still showing stops its window from outliving the activity.
     * Cancelling the timer keeps onFinish from building dialogs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Finds the first known phrase, Chinese or English, contained in message and returns the
     * matching string resource in the user's language. Unmatched text is returned unchanged. The
     * checks run in a fixed order, so a message containing both declined your voice and timed out
     * yields invitation_denied. message must be non-null, because contains is called on it.
     */
    public static String translateMessage(Context context, String message) {
        Logger.e(message);
        // zh-CN maps to Locale.CHINA, zh-TW to Locale.TAIWAN, ja-JP to Locale.JAPAN and ru-RU to
        // LocaleHelper.LOCALE_RU. Every other value falls back to Locale.ENGLISH. For example, a
        // declined the remote message with zh-TW returns invitation_rejected from Taiwan
        // resources.
        String language = CommonUtils.getMyLanguage();
        if (message.contains("取消了远程") || message.contains("cancelled the remote")) {
            if (language.equals("zh-CN")) {
                return getLocaleResources(context, Locale.CHINA).getString(R.string.invitation_cancelled);
            } else if (language.equals("zh-TW")) {
                return getLocaleResources(context, Locale.TAIWAN).getString(R.string.invitation_cancelled);
            } else if (language.equals("ja-JP")) {
                return getLocaleResources(context, Locale.JAPAN).getString(R.string.invitation_cancelled);
            } else if (language.equals("ru-RU")) {
                return getLocaleResources(context, LocaleHelper.LOCALE_RU).getString(R.string.invitation_cancelled);
            } else {
                return getLocaleResources(context, Locale.ENGLISH).getString(R.string.invitation_cancelled);
            }
        } else if (message.contains("拒绝了你的远程") || message.contains("declined the remote")) {
            if (language.equals("zh-CN")) {
                return getLocaleResources(context, Locale.CHINA).getString(R.string.invitation_rejected);
            } else if (language.equals("zh-TW")) {
                return getLocaleResources(context, Locale.TAIWAN).getString(R.string.invitation_rejected);
            } else if (language.equals("ja-JP")) {
                return getLocaleResources(context, Locale.JAPAN).getString(R.string.invitation_rejected);
            } else if (language.equals("ru-RU")) {
                return getLocaleResources(context, LocaleHelper.LOCALE_RU).getString(R.string.invitation_rejected);
            } else {
                return getLocaleResources(context, Locale.ENGLISH).getString(R.string.invitation_rejected);
            }
        } else if (message.contains("关闭了与你的远程") || message.contains("closed the connection")) {
            if (language.equals("zh-CN")) {
                return getLocaleResources(context, Locale.CHINA).getString(R.string.other_user_disconnected);
            } else if (language.equals("zh-TW")) {
                return getLocaleResources(context, Locale.TAIWAN).getString(R.string.other_user_disconnected);
            } else if (language.equals("ja-JP")) {
                return getLocaleResources(context, Locale.JAPAN).getString(R.string.other_user_disconnected);
            } else if (language.equals("ru-RU")) {
                return getLocaleResources(context, LocaleHelper.LOCALE_RU).getString(R.string.other_user_disconnected);
            } else {
                return getLocaleResources(context, Locale.ENGLISH).getString(R.string.other_user_disconnected);
            }
        } else if (message.contains("拒绝了你的语音") || message.contains("declined your voice")) {
            if (language.equals("zh-CN")) {
                return getLocaleResources(context, Locale.CHINA).getString(R.string.invitation_denied);
            } else if (language.equals("zh-TW")) {
                return getLocaleResources(context, Locale.TAIWAN).getString(R.string.invitation_denied);
            } else if (language.equals("ja-JP")) {
                return getLocaleResources(context, Locale.JAPAN).getString(R.string.invitation_denied);
            } else if (language.equals("ru-RU")) {
                return getLocaleResources(context, LocaleHelper.LOCALE_RU).getString(R.string.invitation_denied);
            } else {
                return getLocaleResources(context, Locale.ENGLISH).getString(R.string.invitation_denied);
            }
        } else if (message.contains("关闭了与你的语音") || message.contains("switched off the voice")) {
            if (language.equals("zh-CN")) {
                return getLocaleResources(context, Locale.CHINA).getString(R.string.voice_chat_cancelled_user);
            } else if (language.equals("zh-TW")) {
                return getLocaleResources(context, Locale.TAIWAN).getString(R.string.voice_chat_cancelled_user);
            } else if (language.equals("ja-JP")) {
                return getLocaleResources(context, Locale.JAPAN).getString(R.string.voice_chat_cancelled_user);
            } else if (language.equals("ru-RU")) {
                return getLocaleResources(context, LocaleHelper.LOCALE_RU).getString(R.string.voice_chat_cancelled_user);
            } else {
                return getLocaleResources(context, Locale.ENGLISH).getString(R.string.voice_chat_cancelled_user);
            }
        } else if (message.contains("没有连接") || message.contains("connected to")) {
            if (language.equals("zh-CN")) {
                return getLocaleResources(context, Locale.CHINA).getString(R.string.all_not_device);
            } else if (language.equals("zh-TW")) {
                return getLocaleResources(context, Locale.TAIWAN).getString(R.string.all_not_device);
            } else if (language.equals("ja-JP")) {
                return getLocaleResources(context, Locale.JAPAN).getString(R.string.all_not_device);
            } else if (language.equals("ru-RU")) {
                return getLocaleResources(context, LocaleHelper.LOCALE_RU).getString(R.string.all_not_device);
            } else {
                return getLocaleResources(context, Locale.ENGLISH).getString(R.string.all_not_device);
            }
        } else if (message.contains("请求已超时") || message.contains("timed out")) {
            if (language.equals("zh-CN")) {
                return getLocaleResources(context, Locale.CHINA).getString(R.string.request_timed_out);
            } else if (language.equals("zh-TW")) {
                return getLocaleResources(context, Locale.TAIWAN).getString(R.string.request_timed_out);
            } else if (language.equals("ja-JP")) {
                return getLocaleResources(context, Locale.JAPAN).getString(R.string.request_timed_out);
            } else if (language.equals("ru-RU")) {
                return getLocaleResources(context, LocaleHelper.LOCALE_RU).getString(R.string.request_timed_out);
            } else {
                return getLocaleResources(context, Locale.ENGLISH).getString(R.string.request_timed_out);
            }
        }
        return message;
    }


    /**
     * The base handler runs first. The rest is posted with runOnUiThread, so dialogs and
     * navigation happen on the main thread whatever thread delivers the event.
     */
    @Override
    public void onEvent(final MessageEvent event) {
        super.onEvent(event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.eventType == AppConstants.CHAT_EVENT) {
                    switch (event.eventKey) {
                        case AppConstants.INVITE_CANCELLED: {
                            // A cancellation that mentions a missing connection, by the same
                            // phrases translateMessage checks, leads to Bluetooth guidance instead
                            // of a plain message.
                            if (event.message.contains("没有连接") || event.message.contains("connected to")) {
                                checkBluetoothLink(translateMessage(currentActivity, event.message), event.eventKey);
                            } else {
                                showErrorDialog(translateMessage(currentActivity, event.message), event.eventKey);

                            }
                            break;
                        }
                        case AppConstants.INVITE_REFUSED: {
                            showErrorDialog(translateMessage(currentActivity, event.message), event.eventKey);
                            break;
                        }
                        // Unlike the other branches, this one starts the control screen even when
                        // no invitation dialog is showing. The dialog and timer are only cleaned
                        // up if one is open.
                        case AppConstants.INVITE_ANSWERED: {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }

                            Intent intent = new Intent(currentActivity, CtrlActivityV2.class);
                            // The payload is cast to AccountBean and the message becomes
                            // EXTRA_STRING, so for this key the sender must put the partner
                            // account in payload and the channel id in message.
                            intent.putExtra("EXTRA_OBJECT", (UserInfo.AccountBean) event.payload);
                            intent.putExtra("EXTRA_STRING", event.message);
                            intent.putExtra("EXTRA_INT", BleController.getInstance().isConnected() ? 2 : 1);
                            startActivity(intent);

                            finish();
                            break;
                        }
                    }
                } else if (event.eventType == AppConstants.APP_EVENT) {
                    // Only REMOTE_EXITED closes the screen. The INVITATION_OPENED event that
                    // initViews posts reaches this branch and is ignored.
                    if (event.eventKey == AppConstants.REMOTE_EXITED) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Handles four bound views: close, open the code sheet, replay the guide, or copy the invite
     * code.
     */
    @OnClick({R.id.sbCopy, R.id.ivClose, R.id.ivGuide, R.id.sbTextInput})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.sbTextInput:
                showInputInvitationDialog();
                break;
            case R.id.ivGuide: {
                showGuide();
                break;
            }
            case R.id.sbCopy: {
                // Copies the code shown in the header, then confirms the copy with a notice.
                CommonUtils.copy(currentActivity, userInfo.account.inviteCode);
                showTitledDialog(currentActivity.getString(R.string.warm_tips), currentActivity.getString(R.string.invitation_code_copied), currentActivity.getString(R.string.determine));
            }
            break;
        }
    }
}
