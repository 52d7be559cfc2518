/*
 * Shows the signed-in user's profile screen: nickname, avatar, invite code, birth date, today's
 * use time and the bound device's name, serial number and picture. Each view is opened through
 * dialogs that edit these values. Every server call follows one pattern. A SignModel is built from
 * an endpoint path and key/value strings, its params are posted as JSON through OkGo tagged with
 * this activity, and the reply is handled in a SignedCallback. That callback's onDataParsed writes
 * into the shared userInfo field and, for edits, saves it through App. initViews must run first:
 * it loads userInfo and language, fills the views and starts the invite-status, config and device
 * requests, while onViewClicked opens the dialogs that later call the request methods and refresh
 * the views.
 */
package com.syraro.android.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.models.DeviceModel;
import com.syraro.android.models.DevicesModel;
import com.syraro.android.models.InviteStatusModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserAccountModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserEditModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.other.UserAgreementActivity;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.ImageLoader;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.views.DatePickerView;
import com.syraro.android.views.ScaleImageLoadingButton;
import com.syraro.android.views.ScaleImageView;

import lib.log.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class UserActivity extends SuperBaseActivity {


    /**
     * Set once in initViews from CommonUtils.getMyLanguage(). showSettingDialog reads it to choose
     * the "ru-RU" layout, so that dialog needs initViews to have run first.
     */
    String language;
    /**
     * The user's state for this screen. Dialogs change its account fields directly, request
     * callbacks overwrite them with reply values, and refreshUserViews replaces the whole object
     * with App's stored copy. Changes that were never saved through App are lost at that point.
     */
    UserInfo userInfo;
    @BindView(R.id.ivDeviceImage)
    ImageView ivDeviceImage;
    @BindView(R.id.tvUseTime)
    TextView tvUseTime;
    @BindView(R.id.tvDeviceId)
    TextView tvDeviceCode;
    @BindView(R.id.tvDeviceName)
    TextView tvDeviceName;
    @BindView(R.id.tvBirthday)
    TextView tvBirthday;
    @BindView(R.id.tvUserId)
    TextView tvUserId;
    @BindView(R.id.tvNickname)
    TextView tvNickname;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.ivLab)
    ScaleImageView ivLab;
    @BindView(R.id.flMiddle)
    FrameLayout flMiddle;
    /**
     * The page currently shown in the avatar pager. It starts at 0 and is never reset when the
     * dialog reopens.
     */
    int avatarIndex = 0;

    /**
     * Sends a new nickname and avatar pair. Each avatar URL has a fixed host prefix removed before
     * sending, so prefix plus "a/b.png" goes out as "a/b.png", and a URL without that prefix is
     * sent unchanged. No reply code is checked: any parsed reply is copied into userInfo, saved,
     * and passed on through actionCallback.onSuccess. A failure calls neither callback method, so
     * the caller's dialog stays open.
     */
    private void updateAccountInfo(String nickname, String avatar, String smallAvatar, ActionCallback actionCallback) {
        // After the URL and two flags, the strings are key and value pairs: nickname, avatar and
        // smallAvatar.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/editaccount")
                , false, false, "nickname", nickname, "avatar"
                , avatar.replace("http://assets.example/", ""), "smallAvatar", smallAvatar.replace("http://assets.example/", ""));
        // Tagging with the activity groups the request under it, which is what OkGo's
        // cancel-by-tag uses.
        PostRequest<UserEditModel> userEditModelPostRequest = OkGo.<UserEditModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        userEditModelPostRequest.execute(new SignedCallback<UserEditModel>(signModel) {
            @Override
            public void onDataParsed(UserEditModel userEditModel) {

                // The stored values are the server's echo, not the arguments, even though
                // showAvatarDialog already wrote its own choice into userInfo before calling.
                userInfo.account.avatar = userEditModel.data.avatar;
                userInfo.account.smallAvatar = userEditModel.data.smallAvatar;
                userInfo.account.nickname = userEditModel.data.nickname;
                App.getInstance().saveUserInfo(userInfo);
                actionCallback.onSuccess();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        });
    }

    /**
     * birthDay arrives as yyyyMMdd from showSexBirthDialog, and gender as "1" or "2". Only a reply
     * with code 0 updates userInfo from the reply data, saves it and calls onSuccess. A parsed
     * reply with any other code does nothing at all, and a transport failure shows the network
     * dialog.
     */
    private void updateProfile(String birthDay, String gender, ActionCallback actionCallback) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/updateprofile"), false, false
                , "birthday", birthDay, "gender", gender);
        PostRequest<UserAccountModel> userAccountModelPostRequest = OkGo.<UserAccountModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        userAccountModelPostRequest.execute(new SignedCallback<UserAccountModel>(signModel) {
            @Override
            public void onDataParsed(UserAccountModel userAccountModel) {

                if (userAccountModel.code == 0) {
                    userInfo.account.gender = userAccountModel.data.gender;
                    userInfo.account.birthday = userAccountModel.data.birthday;
                    App.getInstance().saveUserInfo(userInfo);
                    actionCallback.onSuccess();
                }


            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                showSimpleDialog(getString(R.string.network_bad), getString(R.string.close_dialog));
            }
        });
    }

    /**
     * Asks the server for the device bound to this account. A reply with code 0 and non-null data
     * replaces userInfo.account.device and redraws the device picture. The new device is kept in
     * the userInfo field only; App's stored copy is not saved here.
     */
    private void loadMyDevice() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/device/getmydevice"));
        PostRequest<DeviceModel> myDeviceModelPostRequest = OkGo.<DeviceModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        myDeviceModelPostRequest.execute(new SignedCallback<DeviceModel>(signModel) {
            @Override
            public void onDataParsed(DeviceModel deviceModel) {
                if (deviceModel.code == 0) {
                    UserInfo.AccountBean.DeviceBean deviceBean = deviceModel.data;
                    if (deviceBean != null) {
                        userInfo.account.device = deviceBean;
                        updateDeviceImage();
                    }
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        });
    }

    /**
     * Sends two requests at once: the device list for this user, and the same bound-device lookup
     * as loadMyDevice. Both callbacks write userInfo.account.device, and their replies can arrive
     * in either order. Whichever is handled last decides the device that is kept.
     */
    private void refreshDevices() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/device/getdevicesbyuid"));
        PostRequest<DevicesModel> devicesModelPostRequest = OkGo.<DevicesModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        devicesModelPostRequest.execute(new SignedCallback<DevicesModel>(signModel) {
            @Override
            public void onDataParsed(DevicesModel devicesModel) {
                if (devicesModel.code == 0) {
                    if (devicesModel.data != null) {
                        // Matching needs the current device's _id, so the list is ignored when no
                        // device is set yet.
                        if (userInfo.account.device == null) return;
                        // Scans the whole list. An empty list leaves the device as it was, and if
                        // several entries share the current _id, the last one wins.
                        for (int i = 0; i < devicesModel.data.size(); i++) {
                            if (devicesModel.data.get(i)._id.equals(userInfo.account.device._id)) {
                                userInfo.account.device = devicesModel.data.get(i);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        });
        SignModel myDeviceSignModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/device/getmydevice"));
        PostRequest<DeviceModel> myDeviceModelPostRequest = OkGo.<DeviceModel>post(myDeviceSignModel.url)
                .tag(this)
                .upJson(myDeviceSignModel.params);

        // This request is signed with signModel from the device-list request above, while its URL
        // and body come from myDeviceSignModel.
        myDeviceModelPostRequest.execute(new SignedCallback<DeviceModel>(signModel) {
            @Override
            public void onDataParsed(DeviceModel deviceModel) {
                if (deviceModel.code == 0) {
                    UserInfo.AccountBean.DeviceBean deviceBean = deviceModel.data;
                    if (deviceBean != null) {
                        // Same handling as loadMyDevice: only a code 0 reply with a non-null
                        // device replaces the current one and updates the picture.
                        userInfo.account.device = deviceBean;
                        updateDeviceImage();
                    }
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        });
    }

    /**
     * Reads the invite shield status from the server and caches it under "InviteStatus".
     * showSettingDialog reads that cache. The value is stored only when the reply's code is 1; any
     * other reply or failure leaves the cache untouched.
     */
    private void fetchInviteStatus() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getrejectinvitestatus"));
        Logger.d(signModel.toString());
        PostRequest<InviteStatusModel> inviteStatusModelPostRequest = OkGo.<InviteStatusModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        inviteStatusModelPostRequest.execute(new SignedCallback<InviteStatusModel>(signModel) {

            @Override
            public void onDataParsed(InviteStatusModel inviteStatusModel) {
                if (inviteStatusModel.code == 1) {
                    PrefsUtils.putString("InviteStatus", inviteStatusModel.data.inviteStatus);

                }

            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        });
    }

    /**
     * Posts to the system config endpoint during initViews and parses the reply as a
     * UserCheckBean.
     */
    private void fetchConfig() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/getconfig"));
        PostRequest<UserCheckBean> userCheckBeanPostRequest = OkGo.<UserCheckBean>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        userCheckBeanPostRequest.execute(new SignedCallback<UserCheckBean>(signModel) {

            @Override
            public void onDataParsed(UserCheckBean userCheckBean) {
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        });
    }

    /**
     * Any parsed reply, whatever its code, clears the stored user, opens LoginCheckActivity and
     * finishes this screen. Only a transport failure keeps the user here, with the network dialog
     * shown.
     */
    private void logout() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/logout"));
        Logger.d(signModel.toString());
        PostRequest<UserCheckBean> userCheckBeanPostRequest = OkGo.<UserCheckBean>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        userCheckBeanPostRequest.execute(new SignedCallback<UserCheckBean>(signModel) {

            @Override
            public void onDataParsed(UserCheckBean userCheckBean) {
                CommonUtils.clearUser();
                startActivity(new Intent(currentActivity, LoginCheckActivity.class));
                finish();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                showSimpleDialog(getString(R.string.network_bad), getString(R.string.close_dialog));

            }
        });
    }

    /**
     * Receives the status value the server confirmed, so the caller can update its field and icon
     * from it.
     */
    interface InviteStatusListener {
        void onStatusChanged(String inviteStatus);
    }

    /**
     * Called from the settings toggle with "1" or "2".
     */
    private void setInviteStatus(String inviteStatus, InviteStatusListener inviteStatusListener) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/setrejectinvitestatus")
                , false, false, "inviteStatus", inviteStatus);
        Logger.d(signModel.toString());
        PostRequest<InviteStatusModel> inviteStatusModelPostRequest = OkGo.<InviteStatusModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);

        inviteStatusModelPostRequest.execute(new SignedCallback<InviteStatusModel>(signModel) {
            @Override
            public void onDataParsed(InviteStatusModel inviteStatusModel) {
                // The cache and the listener are updated only for code 0, with the server's value
                // rather than the one that was sent.
                if (inviteStatusModel.code == 0) {
                    PrefsUtils.putString("InviteStatus", inviteStatusModel.data.inviteStatus);
                    inviteStatusListener.onStatusChanged(inviteStatusModel.data.inviteStatus);
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        });
    }


    /**
     * Lets a dialog react once an edit request has saved its result. updateAccountInfo and
     * updateProfile call onSuccess after App.saveUserInfo.
     */
    public interface ActionCallback {
        void onSuccess();

        void onCancel();
    }


    /**
     * Lets the user choose an avatar from a swipeable pager and edit the nickname in one dialog.
     * Confirming copies both into userInfo and calls updateAccountInfo. On success, the dialog
     * closes and the views are reloaded from App.
     */
    private void showAvatarDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_select_avatar_name);
        ScaleImageLoadingButton sbLeft = dialog.findViewById(R.id.sbLeft);
        ScaleImageLoadingButton sbRight = dialog.findViewById(R.id.sbRight);
        ViewPager2 viewPager = dialog.findViewById(R.id.viewPagerAvatar);
        EditText edtNickname = dialog.findViewById(R.id.edtNickname);
        edtNickname.setText(userInfo.account.nickname);

        // 初始化
        List<ConfigModel.ConfigBean.AvatarUrlBean> avatarData = CommonUtils.getSexAvatar(userInfo.account.gender, App.getInstance().getConfig().avatarUrl);
        AvatarAdapter avatarAdapter = new AvatarAdapter(R.layout.item_avatar_image, avatarData);
        viewPager.setAdapter(avatarAdapter);
        // Keeps up to five pages on each side of the current one built, so nearby avatars are
        // loaded before the user swipes to them.
        viewPager.setOffscreenPageLimit(5);
        dialog.findViewById(R.id.flMoreBtn).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btnFinish).setVisibility(View.GONE);

        // avatarIndex is a field, so it keeps its value between openings of this dialog. The pager
        // sets it to the page it shows, when it first lays out and after every swipe or arrow tap.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                avatarIndex = position;
            }
        });
        // Example: at 0 the index drops to -1 and is clamped back to 0 without moving the pager.
        // At 3 it becomes 2, the pager shows page 2, and onPageSelected then sets 2 again.
        sbLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex--;
                if (avatarIndex < 0) {
                    avatarIndex = 0;
                } else {
                    viewPager.setCurrentItem(avatarIndex);
                }

            }
        });

        // Example with 4 avatars: at 3 the index becomes 4, equals the size, and falls back to 3
        // with no page change. At 1 it becomes 2 and the pager moves there.
        sbRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex++;
                if (avatarIndex == avatarData.size()) {
                    avatarIndex--;
                } else {
                    viewPager.setCurrentItem(avatarIndex);
                }

            }
        });

        dialog.findViewById(R.id.sbCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ScaleImageLoadingButton sbDetermine = dialog.findViewById(R.id.sbDetermine);
        sbDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty nickname shows a tip and sends nothing; the dialog stays open.
                if (TextUtils.isEmpty(edtNickname.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.input_nick_name), getString(R.string.determine));
                    return;
                }
                // userInfo is changed before the request. If the request fails, the field holds
                // the new values while App's stored copy keeps the old ones, until
                // refreshUserViews reloads from App.
                userInfo.account.nickname = edtNickname.getText().toString();
                // avatarIndex is the page last reported by the pager, so this picks the avatar on
                // screen.
                userInfo.account.avatar = avatarData.get(avatarIndex).big;
                userInfo.account.smallAvatar = avatarData.get(avatarIndex).small;
                updateAccountInfo(userInfo.account.nickname, userInfo.account.avatar, userInfo.account.smallAvatar, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        // refreshUserViews reloads from App, which updateAccountInfo saved just
                        // before calling onSuccess, so the views show the server's echoed values.
                        refreshUserViews();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Needs a non-null device with a non-null type, because type is compared with equals.
     * onViewClicked checks the type before calling. The picture and status text depend on the
     * type. An unknown type shows the placeholder picture and keeps the layout's own status text.
     */
    private void showDeviceDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_device);
        dialog.setCanceledOnTouchOutside(true);
        // These locals share names with the bound fields, so the code below changes only the
        // dialog's views, never the screen's.
        ImageView ivDeviceImage = dialog.findViewById(R.id.ivDeviceDialogImage);
        TextView tvDeviceStatus = dialog.findViewById(R.id.tvDeviceStatus);
        if (userInfo.account.device.type.equals("taozi")) {
            tvDeviceStatus.setText(R.string.status_taozi);
            ivDeviceImage.setImageResource(R.mipmap.v2_device_taozi);
        } else if (userInfo.account.device.type.equals("mogu")) {
            tvDeviceStatus.setText(R.string.status);
            ivDeviceImage.setImageResource(R.mipmap.v2_device_mogu);
        } else if (userInfo.account.device.type.equals("tuzi")) {
            tvDeviceStatus.setText(R.string.status_tuzi);
            ivDeviceImage.setImageResource(R.mipmap.tuzi_setting_icon);
            // Only the "tuzi" picture is shrunk to 80% and shifted 37 px to the left in the
            // dialog.
            ivDeviceImage.setScaleX(0.8f);
            ivDeviceImage.setScaleY(0.8f);
            ivDeviceImage.setTranslationX(-37f);
        } else {
            ivDeviceImage.setImageResource(R.mipmap.v2_device_none);
        }


        EditText edtDeviceName = dialog.findViewById(R.id.edtDeviceName);
        TextView tvDeviceAge = dialog.findViewById(R.id.tvDeviceAge);
        TextView tvDeviceUseTime = dialog.findViewById(R.id.tvDeviceUseTime);
        TextView tvDeviceCode = dialog.findViewById(R.id.tvDeviceCode);

        // For "ja-JP" the three labels are set to 7 AutoSize units, converted to pixels. Both
        // branches then fill in the same texts.
        if (CommonUtils.getMyLanguage().equals("ja-JP")) {
            tvDeviceAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 7));
            tvDeviceUseTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 7));
            tvDeviceCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 7));

            tvDeviceCode.setText(userInfo.account.device.virtualDeviceId);
            edtDeviceName.setText(userInfo.account.device.name);
            tvDeviceAge.setText(userInfo.account.device.age);
            // The use time is the day count from CommonUtils.getDays on the device's createTime,
            // followed by the localized days suffix.
            tvDeviceUseTime.setText(CommonUtils.getDays(userInfo.account.device.createTime) + getString(R.string.days));
        } else {
            tvDeviceCode.setText(userInfo.account.device.virtualDeviceId);
            edtDeviceName.setText(userInfo.account.device.name);
            tvDeviceAge.setText(userInfo.account.device.age);
            tvDeviceUseTime.setText(CommonUtils.getDays(userInfo.account.device.createTime) + getString(R.string.days));
        }


        dialog.findViewById(R.id.sbDetermine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rename is sent only when the text differs from the stored name. The dialog
                // closes at once, and the result comes back later in updateDeviceName, which
                // updates the screen's name view.
                if (!edtDeviceName.getText().toString().equals(userInfo.account.device.name)) {
                    updateDeviceName(edtDeviceName.getText().toString(), userInfo.account.device.deviceId);
                }
                dialog.dismiss();
            }
        });
        // Closes this dialog before opening the service dialog, so the two are not stacked.
        dialog.findViewById(R.id.sbService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtils.showServiceDialog(currentActivity);
            }
        });


    }

    /**
     * Builds the settings dialog: language, invite shield toggle, cache message, BLE upgrade,
     * agreement links, logout, service and account removal. "ru-RU" gets its own layout, which
     * must contain the same view ids, since every findViewById below is used without a null check.
     */
    private void showSettingDialog() {
        Dialog dialog;

        if (language.equals("ru-RU")) {
            dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_setting_ru);
        } else {
            dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_setting);
        }
        dialog.setCanceledOnTouchOutside(true);
        View sbSettingTitle = dialog.findViewById(R.id.sbSettingTitle);
        // Setting a listener makes the title clickable, so taps on it are taken without any
        // action.
        sbSettingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView tvChangeLanguage = dialog.findViewById(R.id.tvChangeLanguage);
        // The row shows the localized label followed by the current language's name.
        tvChangeLanguage.setText(getString(R.string.language) + " : " + CommonUtils.getLanguageName());
        tvChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showLanguageDialog(currentActivity);
            }
        });


        RelativeLayout rlShield = dialog.findViewById(R.id.rlShield);
        ImageView ivShieldStatus = dialog.findViewById(R.id.ivShieldStatus);

        // The shield state is read from the cache written by fetchInviteStatus and
        // setInviteStatus. A missing value counts as "1", which shows the "on" icon.
        inviteStatus = PrefsUtils.getString("InviteStatus", "1");
        // "2" shows the off icon. Any other value, including the default "1", shows the on icon.
        if (inviteStatus.equals("2")) {

            ivShieldStatus.setImageResource(R.mipmap.a_shezhi_off);
        } else {

            ivShieldStatus.setImageResource(R.mipmap.a_shezhi_on);
        }
        // The field flips at once to the requested value, but the icon changes only when
        // setInviteStatus reports code 0, and then the field takes the server's value. Example:
        // the field is "2", a tap sets "1" and sends it, and a code 0 reply of "1" shows the on
        // icon.
        rlShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inviteStatus.equals("2")) {
                    inviteStatus = "1";
                    setInviteStatus(inviteStatus, new InviteStatusListener() {
                        @Override
                        public void onStatusChanged(String newStatus) {
                            inviteStatus = newStatus;
                            ivShieldStatus.setImageResource(R.mipmap.a_shezhi_on);
                        }
                    });
                } else {
                    inviteStatus = "2";
                    setInviteStatus(inviteStatus, new InviteStatusListener() {
                        @Override
                        public void onStatusChanged(String newStatus) {
                            inviteStatus = newStatus;
                            ivShieldStatus.setImageResource(R.mipmap.a_shezhi_off);
                        }
                    });
                }
            }
        });
        ScaleImageLoadingButton sbClearCache = dialog.findViewById(R.id.lbClearCache);
        sbClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showSimpleDialog(getString(R.string.clear_success), getString(R.string.determine));

            }
        });

        ScaleImageLoadingButton sbUpdateBle = dialog.findViewById(R.id.lbUpdateBle);

        sbUpdateBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is set on the shared BleController before startUpgradeFlow runs,
                // replacing whatever callback it held before.
                BleController.getInstance().setVersionCallback(new BleController.VersionCallback() {
                    @Override
                    public void onVersionError(String result) {
                    }

                    @Override
                    public void onVersionReceived(int v) {

                    }
                });

                // true is passed through to startUpgradeFlow together with this activity.
                BleController.getInstance().startUpgradeFlow(UserActivity.this, true);

            }
        });

        TextView tvPrivacyPolicy = dialog.findViewById(R.id.tvPrivacyPolicy);
        // For "ja-JP" the links text is set to 5 units converted to pixels, and the upgrade button
        // gets its own size.
        if (CommonUtils.getMyLanguage().equals("ja-JP")) {
            tvPrivacyPolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 5));
            sbUpdateBle.setTextSize(AutoSizeUtils.mm2px(currentActivity, 11));
        }
        String userAgreement = getString(R.string.setting_user_agreement);
        String split = getString(R.string.setting_and);
        String privacyPolicy = getString(R.string.setting_privacy_policy);

        // The text is the agreement label, the separator and the policy label, in that order. With
        // lengths 14, 5 and 14, the first link covers 0 to 14 and the second covers 19 to 33,
        // leaving the separator plain.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(userAgreement + split + privacyPolicy);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(currentActivity, UserAgreementActivity.class);
                // This link passes 1 in EXTRA_INT and the privacy link passes 2. Both close the
                // settings dialog after starting UserAgreementActivity.
                intent.putExtra("EXTRA_INT", 1);

                startActivity(intent);
                dialog.dismiss();
            }

        };
        ClickableSpan clickableSpanProtocol = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(currentActivity, UserAgreementActivity.class);
                intent.putExtra("EXTRA_INT", 2);
                startActivity(intent);
                dialog.dismiss();
            }

        };
        spannableStringBuilder.setSpan(clickableSpan, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpanProtocol, (userAgreement + split).length()
                , (userAgreement + split + privacyPolicy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two separate color spans are needed, because one span object can be attached to only one
        // range.
        ForegroundColorSpan agreementSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink_300));
        ForegroundColorSpan protocolSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink_300));
        spannableStringBuilder.setSpan(agreementSpan, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(protocolSpan, (userAgreement + split).length()
                , (userAgreement + split + privacyPolicy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the TextView would never reach the ClickableSpans.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setText(spannableStringBuilder);

        TextView tvLogout = dialog.findViewById(R.id.tvLogout);

        // The Bluetooth device is reset before the logout request and regardless of its outcome.
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BleController.getInstance().resetDevice();
                logout();
            }
        });

        TextView tvLinkService = dialog.findViewById(R.id.tvLinkService);

        tvLinkService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtils.showServiceDialog(currentActivity);
            }
        });

        // Opens UserLogoffActivity while the settings dialog stays open behind it.
        dialog.findViewById(R.id.tvRemoveUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity, UserLogoffActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Edits gender and birth date. Gender taps write userInfo.account.gender immediately, so
     * Cancel does not undo them. The confirm button formats the picked date and sends it through
     * updateProfile.
     */
    private void showSexBirthDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_select_sex_birth_edit);

        LinearLayout llMale = dialog.findViewById(R.id.llMale);
        LinearLayout llFemale = dialog.findViewById(R.id.llFemale);
        // Gender "2" highlights llMale and "1" highlights llFemale. Any other value, such as an
        // empty string or no gender at all, shows female as selected.
        if ("2".equals(userInfo.account.gender)) {

            llMale.animate().alpha(1f);
            llFemale.animate().alpha(0.5f);

        } else {
            llMale.animate().alpha(0.5f);
            llFemale.animate().alpha(1f);


        }
        llMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llMale.animate().alpha(1f);
                llFemale.animate().alpha(0.5f);
                userInfo.account.gender = "2";
            }
        });
        llFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llMale.animate().alpha(0.5f);
                llFemale.animate().alpha(1f);
                userInfo.account.gender = "1";

            }
        });
        DatePickerView datePickerView = dialog.findViewById(R.id.datePickerView);
        try {
            // A birthday that cannot be parsed only prints the stack trace, and the picker keeps
            // its own starting date.
            datePickerView.setTime(userInfo.account.birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ScaleImageLoadingButton tvCancel = dialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ScaleImageLoadingButton tvDetermine = dialog.findViewById(R.id.tvDetermine);
        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same date is kept in two forms: the stored one, and the one sent to the
                // server. Example: 5 March 1995 at midnight is stored as "1995-03-05 00:00:00" and
                // sent as "19950305".
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sendFormatter = new SimpleDateFormat("yyyyMMdd");

                Date date = datePickerView.getTime();
                String birthDay = formatter.format(date);
                String sentBirthDay = sendFormatter.format(date);
                // The birthday is written before the gender check, so it is changed in userInfo
                // even when the check below returns early.
                userInfo.account.birthday = birthDay;

                // A null gender shows a tip and keeps the dialog open. Any non-null gender,
                // including an empty string, passes.
                if (userInfo.account.gender == null) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.gender), getString(R.string.determine));
                    return;
                }

                // The dialog closes before the request. A failure is reported by updateProfile's
                // network dialog, and a reply with a code other than 0 gives no message.
                dialog.dismiss();
                updateProfile(sentBirthDay, userInfo.account.gender, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // updateProfile has already saved the reply values, and refreshUserViews
                        // reloads from App, so the views show what the server returned.
                        App.getInstance().saveUserInfo(userInfo);
                        refreshUserViews();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });
    }

    /**
     * Resets scale and rotation first, because the same view is reused for every type and "tuzi"
     * changes them. A null device or a null type makes the switch throw a NullPointerException.
     * That exception is caught, and the placeholder picture is shown.
     */
    private void updateDeviceImage() {
        try {
            ivDeviceImage.setScaleX(1.0f);
            ivDeviceImage.setScaleY(1.0f);
            ivDeviceImage.setRotation(0.0f);
            switch (userInfo.account.device.type) {

                case "taozi":
                    ivDeviceImage.setImageResource(R.mipmap.v2_device_taozi);
                    break;
                case "mogu":
                    ivDeviceImage.setImageResource(R.mipmap.v2_device_mogu);
                    break;
                case "tuzi":
                    ivDeviceImage.setImageResource(R.mipmap.tuzi_setting_icon);
                    ivDeviceImage.setScaleX(0.82f);
                    ivDeviceImage.setScaleY(0.82f);
                    // Only "tuzi" is drawn at 82% size with a 12 degree rotation.
                    ivDeviceImage.setRotation(12.0f);
                    break;
                default:
                    ivDeviceImage.setImageResource(R.mipmap.v2_device_none);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivDeviceImage.setImageResource(R.mipmap.v2_device_none);
        }
    }

    /**
     * Renames the device on the server. Only a code 0 reply updates userInfo, saves it and updates
     * the name view with the same length rule as initViews. A failure shows the network dialog.
     */
    private void updateDeviceName(String name, String deviceId) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/updatedevicename")
                , false, false, "name", name, "deviceId", deviceId);
        Logger.d(signModel.toString());

        PostRequest<ErrorModel> errorModelPostRequest = OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params);


        errorModelPostRequest.execute(new SignedCallback<ErrorModel>(signModel) {
            @Override
            public void onDataParsed(ErrorModel baseModel) {
                if (baseModel.code == 0) {
                    userInfo.account.device.name = name;
                    App.getInstance().saveUserInfo(userInfo);

                    tvDeviceName.setText(name);
                    // Names longer than 6 characters are centered and scroll as a single-line
                    // marquee. setSelected(true) is needed for the marquee to run. Example:
                    // "MyDevice01", 10 characters, scrolls, while "Pet" is left-aligned.
                    if (tvDeviceName.length() > 6) {
                        tvDeviceName.setGravity(Gravity.CENTER);
                        tvDeviceName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        tvDeviceName.setSingleLine();
                        tvDeviceName.setSelected(true);
                    } else {
                        tvDeviceName.setGravity(Gravity.LEFT);
                    }

                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                showSimpleDialog(getString(R.string.network_bad), getString(R.string.close_dialog));
            }
        });
    }

    /**
     * Reloads userInfo from App, dropping any unsaved change in the field, and redraws the texts
     * much as initViews does. It reads device fields without the null check that initViews
     * performs.
     */
    private void refreshUserViews() {
        userInfo = App.getInstance().getUserInfo();
        Logger.d(userInfo.account.avatar);
        Logger.d(userInfo.account.smallAvatar);

        tvNickname.setText(userInfo.account.nickname);
        ImageLoader.getInstance().loadUrlWithPlaceholder(currentActivity, ivAvatar, userInfo.account.avatar);
        tvNickname.setText(userInfo.account.nickname);
        // The grey span starts after the label. With a label of length 3 and the code "AB12", it
        // covers positions 3 to 7, so only the code is grey.
        SpannableString idText = new SpannableString(getString(R.string.id) + userInfo.account.inviteCode);
        idText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), getString(R.string.id).length(), idText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUserId.setText(idText);

        // If building the birth text throws, it is only logged, and the view keeps its previous
        // text.
        try {
            SpannableString bornText = new SpannableString(getString(R.string.born) + CommonUtils.getBorn(userInfo.account.birthday));

            bornText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), getString(R.string.born).length(), bornText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Logger.d(bornText);
            tvBirthday.setText(bornText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or null name shows the localized N/A text instead.
        tvDeviceName.setText(TextUtils.isEmpty(userInfo.account.device.name) ? getString(R.string.n_a) : userInfo.account.device.name);

        if (tvDeviceName.length() > 6) {
            tvDeviceName.setGravity(Gravity.CENTER);
            tvDeviceName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvDeviceName.setSingleLine();
            tvDeviceName.setSelected(true);
        } else {
            tvDeviceName.setGravity(Gravity.LEFT);
        }

        // The grey color covers only the serial number after its label.
        SpannableString serialText = new SpannableString(getString(R.string.serial_no) + userInfo.account.device.virtualDeviceId);
        serialText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), getString(R.string.serial_no).length(), serialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDeviceCode.setText(serialText);
    }

    @Override
    protected int getLayoutId() {
        // The base class inflates and binds this layout before initViews runs.
        return R.layout.activity_user;
    }

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivRightAction)
    ImageView ivRightAction;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    /**
     * Shared between showSettingDialog and its toggle listeners, so a reply that arrives after the
     * dialog closes still updates it.
     */
    private String inviteStatus;

    @Override
    protected void initViews() {
        // ratio is height divided by width. For example, 2340/1080 ≈ 2.17 passes the check, while
        // 1920/1080 ≈ 1.78 does not.
        float ratio = 1.0f * getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().widthPixels;
        Logger.d("ratio : " + ratio);
        // Tall screens get smaller top margins
        if (ratio > 2) {
            Logger.d("需要调整");
            // Both casts need the views' parents to be FrameLayouts, or a ClassCastException is
            // thrown. The margins are AutoSize units converted to pixels.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flMiddle.getLayoutParams();
            params.topMargin = AutoSizeUtils.mm2px(currentActivity, 20);
            flMiddle.setLayoutParams(params);

            FrameLayout.LayoutParams labParams = (FrameLayout.LayoutParams) ivLab.getLayoutParams();
            labParams.topMargin = AutoSizeUtils.mm2px(currentActivity, 385);
            ivLab.setLayoutParams(labParams);
        }
        // Must be loaded before any of the view setup below.
        userInfo = App.getInstance().getUserInfo();

        tvTitle.setText(getString(R.string.me));
        ivRightAction.setImageResource(R.mipmap.a_daohang_shezhi);

        // The value saved under "TODAY_USE_TIME"; 0 when none is stored.
        long todayUseTime = PrefsUtils.getLong("TODAY_USE_TIME", 0L);

        tvUseTime.setText(CommonUtils.getTodayUseTimeFormat(todayUseTime));


        language = CommonUtils.getMyLanguage();
        // Each of the four language codes gets its own lab artwork, and any other language falls
        // back to the remaining image.
        if (language.equals("zh-CN")) {
            ivLab.setBackgroundResource(R.mipmap.a_wode_fendada);
        } else if (language.equals("zh-TW")) {
            ivLab.setBackgroundResource(R.mipmap.tw_wode_fendada);
        } else if (language.equals("ja-JP")) {
            ivLab.setBackgroundResource(R.mipmap.a_wode_fendada_jp);
        } else if (language.equals("ru-RU")) {
            ivLab.setBackgroundResource(R.mipmap.ic_lab_ru);
        } else {
            ivLab.setBackgroundResource(R.mipmap.en_wode_fendada);
        }

        ImageLoader.getInstance().loadUrlWithPlaceholder(currentActivity, ivAvatar, userInfo.account.avatar);
        tvNickname.setText(userInfo.account.nickname);
        SpannableString idText = new SpannableString(getString(R.string.id) + userInfo.account.inviteCode);
        idText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), getString(R.string.id).length(), idText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUserId.setText(idText);

        try {
            SpannableString bornText = new SpannableString(getString(R.string.born) + CommonUtils.getBorn(userInfo.account.birthday));
            bornText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), getString(R.string.born).length(), bornText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvBirthday.setText(bornText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserInfo.AccountBean.DeviceBean device = userInfo.account.device;
        // With no device, the user is cleared and sent back to LoginCheckActivity. The device
        // views and all three requests are skipped, although avatar, nickname, ID and birth text
        // were already set above.
        if (device == null) {
            CommonUtils.clearUser();
            startActivity(new Intent(currentActivity, LoginCheckActivity.class));
            finish();
            return;
        }

        tvDeviceName.setText(TextUtils.isEmpty(userInfo.account.device.name) ? getString(R.string.n_a) : userInfo.account.device.name);

        if (tvDeviceName.length() > 6) {
            tvDeviceName.setGravity(Gravity.CENTER);
            tvDeviceName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvDeviceName.setSingleLine();
            tvDeviceName.setSelected(true);
        } else {
            tvDeviceName.setGravity(Gravity.LEFT);
        }

        SpannableString serialText = new SpannableString(getString(R.string.serial_no) + userInfo.account.device.virtualDeviceId);
        serialText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), getString(R.string.serial_no).length(), serialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDeviceCode.setText(serialText);
        // The three requests are started without waiting for one another, and their callbacks run
        // later.
        fetchInviteStatus();
        fetchConfig();
        // Only exceptions thrown while building and sending the request are caught here, not those
        // raised later in its callbacks.
        try {
            loadMyDevice();
        } catch (Exception e) {

        }

        // The device is non-null here because of the early return, so the picture is drawn from
        // the stored device first and redrawn if loadMyDevice's reply brings a new one.
        if (userInfo.account != null && userInfo.account.device != null) {
            updateDeviceImage();
        } else {
            ivDeviceImage.setImageResource(R.mipmap.v2_device_none);
        }

    }


    /**
     * ButterKnife routes taps on each listed view id to this method.
     */
    @OnClick({R.id.ivAvatar, R.id.llDevice, R.id.llUser, R.id.ivLab, R.id.ivChengjiu, R.id.ivRightAction, R.id.ivRecord, R.id.vDevice, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.vDevice:
            case R.id.llDevice:
                // An empty createTime shows the disconnected tip instead of the dialog. A null
                // type also stops here, since showDeviceDialog compares the type with equals.
                if (TextUtils.isEmpty(userInfo.account.device.createTime)) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.disconnected), getString(R.string.determine));
                    break;
                } else if (userInfo.account.device != null) {
                    if (userInfo.account.device.type == null) break;
                }
                showDeviceDialog();
                break;
            case R.id.ivAvatar:
                showAvatarDialog();
                break;
            case R.id.ivRecord:
                startActivity(new Intent(currentActivity, RecordActivity.class));
                break;
            case R.id.llUser:
                showSexBirthDialog();
                break;
            case R.id.ivLab:
                startActivity(new Intent(currentActivity, LabActivity.class));
                break;
            case R.id.ivChengjiu:
                startActivity(new Intent(currentActivity, ChengjiuActivity.class));
                break;
            case R.id.ivRightAction:
                showSettingDialog();
                break;
        }
    }
}
