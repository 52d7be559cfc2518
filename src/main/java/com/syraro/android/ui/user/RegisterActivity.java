/*
 * Collects a password for an account whose email or mobile number is already held by the app, then
 * walks the user through a gender-and-birthday dialog and an avatar-and-nickname dialog,
 * registers, and logs in. Each answer (password, gender, birthday, nickname, avatar URLs) is
 * written into the account fields of the UserInfo taken from App in initViews, and the register
 * calls read them back from there. registerType, read from the launching intent, picks email (1)
 * or mobile (any other value) both for the label and for the requests. The register button first
 * fetches the server config and stores it in App, which must happen before the avatar dialog reads
 * its avatar list. A successful registration saves the returned user, sends a tracking request,
 * closes the dialog through its callback, and then logs in, which opens MainActivity.
 */
package com.syraro.android.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.models.RegisterSuccessModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.models.UserModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.ui.home.MainActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.StatusBarUtils;
import com.syraro.android.views.DatePickerView;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

import java.text.SimpleDateFormat;
import java.util.List;

public class RegisterActivity extends SuperBaseActivity {


    @BindView(R.id.tvPhoneNum)
    TextView tvPhoneNum;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.btnRegister)
    ScaleImageLoadingButton btnRegister;

    /**
     * User record obtained from App; the dialogs fill its account fields step by step, and the
     * register and login calls read them back.
     */
    UserInfo userInfo;
    /**
     * Position of the chosen avatar in the avatar dialog's list, moved only by the left and right
     * arrow buttons and kept within 0 to size minus 1.
     */
    int avatarIndex = 0;
    /**
     * 1 selects the email flow; any other value, including the default 0, selects the mobile flow.
     */
    int registerType;
    @Override
    protected void initViews() {
        userInfo = App.getInstance().getUserInfo();
        // When the intent carries no "EXTRA_INT" extra, the default 0 applies, so the mobile flow
        // is used.
        registerType = getIntent().getIntExtra("EXTRA_INT", 0);
        if (registerType == 1) {
            tvPhoneNum.setText(userInfo.account.email);
        } else {
            // For example, country code 44 and mobile 7700900 display as "+44  7700900", with two
            // spaces between them.
            tvPhoneNum.setText("+" + userInfo.account.countryCode + "  " + userInfo.account.mobile);
        }
        StatusBarUtils.setStatusBar(this);
    }


    @OnClick({R.id.btnRegister, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                // TextUtils.isEmpty treats both null and zero-length text as empty, so the request
                // is not sent until something is typed.
                if (TextUtils.isEmpty(edtPassword.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.set_password), getString(R.string.determine));
                } else {
                    // The password is stored here as typed; it is hashed with MD5 only when it is
                    // passed to the register call.
                    userInfo.account.password = edtPassword.getText().toString();
                    showProgress();
                    //先获取配置信息
                    final SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/getconfig"));
                    OkGo.<ConfigModel>post(signModel.url)
                            .tag(this)
                            .upJson(signModel.params)
                            .execute(new SignedCallback<ConfigModel>(signModel) {
                                @Override
                                public void onFailure(ErrorModel badModel) {
                                    dismissProgress();
                                }

                                @Override
                                public void onDataParsed(ConfigModel configModel) {
                                    // A code of 9999 only hides the progress indicator, so the
                                    // flow stops with no message; any other code stores the config
                                    // data and opens the first dialog.
                                    if (configModel.code == 9999) {
                                        dismissProgress();
                                    } else {
                                        App.getInstance().setConfig(configModel.data);
                                        dismissProgress();
                                        showSexBirthDialog();
                                    }
                                }
                            });
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * 手机号登录
     */
    private void loginByMobile(String countryCode, String phoneNum, String password, String regSmsToken) {
        // After the URL, the arguments are key and value pairs that become the JSON body sent by
        // upJson.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/login"),
                "countryCode", countryCode, "mobile", phoneNum, "password", password, "regSmsToken", regSmsToken);

        Logger.log(signModel.toString());//打印请求参数
        OkGo.<UserModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<UserModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        postTopToastSafe(badModel.message);
                    }

                    @Override
                    public void onDataParsed(UserModel userModel) {
                        // Code 0 saves the returned user and opens MainActivity without finishing
                        // this activity; any other code shows the server's message in a dialog.
                        if (userModel.code == 0) {
                            App.getInstance().saveUserInfo(userModel.data);//User模型存入app
                            startActivity(new Intent(currentActivity, MainActivity.class));
                        } else {
                            showTitledDialog(getString(R.string.warm_tips), userModel.message, getString(R.string.ok));
                        }
                    }
                });
    }

    /**
     * 邮箱登录
     */
    private void loginByEmail(String email, String password, String regSmsToken) {
        // Unlike the mobile login, this request is built with the constructor that takes two
        // boolean flags, the same form the email registration uses.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/login"), false, false,
                "email", email, "password", password);

        Logger.log(signModel.toString());//打印请求参数
        OkGo.<UserModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<UserModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        postTopToastSafe(badModel.message);
                    }

                    @Override
                    public void onDataParsed(UserModel userModel) {
                        if (userModel.code == 0) {
                            App.getInstance().saveUserInfo(userModel.data);//User模型存入app
                            startActivity(new Intent(currentActivity, MainActivity.class));
                        } else {
                            showTitledDialog(getString(R.string.warm_tips), userModel.message, getString(R.string.ok));
                        }
                    }
                });
    }

    /**
     * 手机号注册，成功后自动登录
     */
    private void registerByMobile(String countryCode, String phoneNumber, String code, String password, String nickName, String birthDay, String gender, String avatar, String smallAvatar, UserActivity.ActionCallback callback) {
        // Each avatar URL has the static host prefix removed before sending; a URL without that
        // prefix is sent unchanged, because String.replace then finds nothing to replace.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/register"),
                "countryCode", countryCode, "mobile", phoneNumber, "code", code, "password", password,
                        "nickname", nickName, "birthday", birthDay, "gender", gender,
                        "avatar", avatar.replace("http://static.example/", ""),
                        "smallAvatar", smallAvatar.replace("http://static.example/", ""));//去掉域名前缀
        Logger.log(signModel.toString());//打印请求参数

        OkGo.<RegisterSuccessModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<RegisterSuccessModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        postTopToastSafe(badModel.message);
                        callback.onCancel();
                    }

                    @Override
                    public void onDataParsed(RegisterSuccessModel registerSuccessModel) {
                        // A non-zero code is handed to onFailure, so the user sees the server
                        // message and the callback's onCancel dismisses the avatar dialog.
                        if (registerSuccessModel.code != 0) {
                            onFailure(registerSuccessModel);
                            return;
                        }
                        App.getInstance().saveUserInfo(registerSuccessModel.data);//User模型存入app
                        // The connToken from the registration response is what gets passed to
                        // trackRegistration.
                        trackRegistration(registerSuccessModel.data.connToken);
                        callback.onSuccess();

                        //注册成功后，走登录逻辑
                        loginByMobile(userInfo.account.countryCode, userInfo.account.mobile, CommonUtils.getMd5(edtPassword.getText().toString()),
                                CommonUtils.getMd5("ymm" + userInfo.account.mobile + "yby"));
                    }
                });
    }

    /**
     * 邮箱注册，成功后自动登录
     */
    private void registerByEmail(String email, String code, String password, String nickName, String birthDay, String gender, String avatar, String smallAvatar, UserActivity.ActionCallback callback) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/register"), false, false,
                "email", email, "code", code, "password", password, "nickname", nickName,
                        "birthday", birthDay, "gender", gender, "avatar", avatar.replace("http://static.example/", ""),
                        "smallAvatar", smallAvatar.replace("http://static.example/", ""));//去掉域名前缀
        Logger.log(signModel.toString());//打印请求参数

        OkGo.<RegisterSuccessModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<RegisterSuccessModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        postTopToastSafe(badModel.message);
                        callback.onCancel();
                    }

                    @Override
                    public void onDataParsed(RegisterSuccessModel registerSuccessModel) {
                        if (registerSuccessModel.code != 0) {
                            onFailure(registerSuccessModel);
                            return;
                        }
                        App.getInstance().saveUserInfo(registerSuccessModel.data);//User模型存入app
                        trackRegistration(registerSuccessModel.data.connToken);
                        callback.onSuccess();

                        //注册成功后，走登录逻辑
                        loginByEmail(userInfo.account.email, CommonUtils.getMd5(edtPassword.getText().toString()),
                                CommonUtils.getMd5("ymm" + userInfo.account.mobile + "yby"));
                    }
                });
    }

    /**
     * First dialog step: tapping the male layout shows it at full opacity, dims the female layout
     * to half opacity and sets gender "2"; tapping the female layout does the reverse and sets
     * gender "1". The Next button requires a gender before it opens the avatar dialog.
     */
    private void showSexBirthDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_select_sex_birth);
        final LinearLayout maleLayout = dialog.findViewById(R.id.llMale);
        final LinearLayout femaleLayout = dialog.findViewById(R.id.llFemale);
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleLayout.animate().alpha(1.0f);
                femaleLayout.animate().alpha(0.5f);
                userInfo.account.gender = "2";
            }
        });
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleLayout.animate().alpha(0.5f);
                femaleLayout.animate().alpha(1.0f);
                userInfo.account.gender = "1";
            }
        });
        final DatePickerView datePickerView = dialog.findViewById(R.id.datePickerView);
        ScaleImageLoadingButton btnNext = dialog.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // The birthday is always saved as eight digits (year, month, day), even when the
                // gender check below fails and the dialog stays open.
                userInfo.account.birthday = sdf.format(datePickerView.getTime());

                // Only a null gender is rejected, so a gender already present on the account also
                // passes this check.
                if (userInfo.account.gender == null) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.gender), getString(R.string.determine));
                } else {
                    dialog.dismiss();
                    // The avatar dialog opens 200 ms after this one is dismissed, so the two
                    // dialogs are never shown at the same time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAvatarNameDialog();
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Second dialog step: the user picks an avatar with the arrow buttons and types a nickname;
     * Finish stores both and registers through the email or mobile call chosen by registerType.
     */
    private void showAvatarNameDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_select_avatar_name);
        ScaleImageLoadingButton leftImageButton = dialog.findViewById(R.id.sbLeft);
        ScaleImageLoadingButton rightImageButton = dialog.findViewById(R.id.sbRight);
        final ViewPager2 viewPagerAvatar = dialog.findViewById(R.id.viewPagerAvatar);
        final EditText edtNickname = dialog.findViewById(R.id.edtNickname);

        // The avatars are chosen by CommonUtils.getSexAvatar from the gender set in the first
        // dialog and the avatar list of the config stored after getconfig.
        final List<ConfigModel.ConfigBean.AvatarUrlBean> avatars = CommonUtils.getSexAvatar(userInfo.account.gender, App.getInstance().getConfig().avatarUrl);
        AvatarAdapter avatarAdapter = new AvatarAdapter(R.layout.item_avatar_image, avatars);

        viewPagerAvatar.setAdapter(avatarAdapter);
        // Up to five pages on each side of the current page stay loaded, so paging between nearby
        // avatars does not rebuild them.
        viewPagerAvatar.setOffscreenPageLimit(5);
        dialog.findViewById(R.id.flMoreBtn).setVisibility(View.GONE);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: at index 0 the decrement gives -1, which is reset to 0 and the
                // pager is not moved; at index 2 it becomes 1 and the pager shows item 1.
                if (--avatarIndex < 0) {
                    avatarIndex = 0;
                } else {
                    viewPagerAvatar.setCurrentItem(avatarIndex);
                }
            }
        });
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked example with 3 avatars: at index 2 the increment gives 3, which equals
                // the size, so it drops back to 2; at index 1 it becomes 2 and the pager moves
                // there.
                if (++avatarIndex == avatars.size()) {
                    avatarIndex--;//取消越界现象
                } else {
                    viewPagerAvatar.setCurrentItem(avatarIndex);
                }
            }
        });
        final ScaleImageLoadingButton finishButton = dialog.findViewById(R.id.btnFinish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(edtNickname.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.input_nick_name), getString(R.string.determine));
                } else {
                    userInfo.account.nickname = edtNickname.getText().toString();
                    // Both the large and the small URL come from the entry at avatarIndex.
                    userInfo.account.avatar = avatars.get(avatarIndex).big;
                    userInfo.account.smallAvatar = avatars.get(avatarIndex).small;

                    // The loading state is cleared with showLabel only on success; on failure,
                    // onCancel just dismisses the dialog.
                    finishButton.showLoading();

                    if (registerType == 1) {
                        // The account's code is turned into a String with String.valueOf, and the
                        // stored plain-text password is hashed with MD5 just before sending.
                        registerByEmail(userInfo.account.email, String.valueOf(userInfo.account.code),
                                CommonUtils.getMd5(userInfo.account.password), userInfo.account.nickname, userInfo.account.birthday, userInfo.account.gender,
                                userInfo.account.avatar, userInfo.account.smallAvatar,
                                new UserActivity.ActionCallback() {
                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        finishButton.showLabel();
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        registerByMobile(userInfo.account.countryCode, userInfo.account.mobile, String.valueOf(userInfo.account.code),
                                CommonUtils.getMd5(userInfo.account.password), userInfo.account.nickname, userInfo.account.birthday,
                                userInfo.account.gender, userInfo.account.avatar, userInfo.account.smallAvatar,
                                new UserActivity.ActionCallback() {
                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        finishButton.showLabel();
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * This layout must contain tvPhoneNum, edtPassword, btnRegister and ivBack, the views the
     * binding class looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_set_psw;
    }

    /**
     * Posts a fixed jpushToken value to the tracking endpoint. Both callbacks do nothing, so a
     * tracking success or failure never changes the registration or login flow.
     */
    private void trackRegistration(String registrationID) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/track"), false, true,
                "jpushToken", "google—build");
        OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ErrorModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        //不需要任何操作
                    }

                    @Override
                    public void onDataParsed(ErrorModel basicModel) {
                        //不需要任何操作
                    }
                });

    }

}
