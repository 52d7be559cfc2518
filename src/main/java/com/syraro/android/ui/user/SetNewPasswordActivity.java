/*
 * Takes a new password and sends it, hashed with CommonUtils.getMd5, together with the account's
 * stored verification code to a reset endpoint. The email endpoint is used when the account has a
 * non-empty email; otherwise the phone endpoint is used. On success both paths clear the stored
 * preferences; the phone path then writes the mobile back. A dialog then appears whose button
 * opens LoginCheckActivity; any other reply or a failure shows the server message instead.
 */
package com.syraro.android.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserInfo;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.StatusBarUtils;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

public class SetNewPasswordActivity extends SuperBaseActivity {
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.slbSet)
    ScaleImageLoadingButton slbSet;

    /**
     * Read once in initViews; the reset requests take their email or phone fields and account.code
     * from it.
     */
    UserInfo userInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_new_psw;
    }

    @Override
    protected void initViews() {
        userInfo = App.getInstance().getUserInfo();
        StatusBarUtils.setStatusBar(this);

    }

    @OnClick({R.id.ivBack, R.id.slbSet})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.slbSet:
                // Only emptiness is checked, so any non-empty text, even a single character, goes
                // on to a request.
                if (TextUtils.isEmpty(edtPassword.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.enter_new_password), getString(R.string.determine));
                } else {
                    // Whether the email is present decides the path. An account with both an email
                    // and a mobile takes the email path.
                    if (!TextUtils.isEmpty(userInfo.account.email)) {
                        // Appending "" turns the int code into text; for example, 1234 becomes
                        // "1234".
                        resetEmailPassword(userInfo.account.email, edtPassword.getText().toString(), userInfo.account.code + "");
                    } else {
                        resetPhonePassword(userInfo.account.countryCode, userInfo.account.mobile, edtPassword.getText().toString(), userInfo.account.code + "");
                    }
                }

                break;
        }
    }


    /**
     * Posts countryCode, mobile, the MD5 of the password and the code to the phone reset endpoint,
     * with the same SignModel used for the URL, the body and the callback.
     */
    private void resetPhonePassword(String countryCode, String mobile, String password, String code) {

        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/resetpassword"), "countryCode", countryCode, "mobile", mobile,
                "password", CommonUtils.getMd5(password),
                "code", code);
        Logger.d(signModel.toString());
        OkGo.<UserCheckBean>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<UserCheckBean>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        showTitledDialog(getString(R.string.warm_tips), badModel.message, getString(R.string.determine));
                    }

                    @Override
                    public void onDataParsed(UserCheckBean userCheckBean) {
                        if (userCheckBean.code == 0) {
                            // The mobile is written after clear, so it is the value this path puts
                            // back into the preferences that were just wiped.
                            PrefsUtils.clear();
                            PrefsUtils.putString("mobile",userInfo.account.mobile);

                            // The login screen opens only when the dialog button is pressed, not
                            // as soon as the reset succeeds.
                            showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.password_reset_successfully), getString(R.string.determine), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(currentActivity, LoginCheckActivity.class));
                                }
                            });
                        } else {
                            showTitledDialog(getString(R.string.warm_tips), userCheckBean.message, getString(R.string.determine));
                        }
                    }
                });

    }

    /**
     * Email counterpart of resetPhonePassword. It uses the SignModel overload with two false
     * flags, and after clearing preferences it writes nothing back.
     */
    private void resetEmailPassword(String email, String password, String code) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/resetpassword"), false, false, "email", email,
                "password", CommonUtils.getMd5(password),
                "code", code);
        Logger.d(signModel.toString());
        OkGo.<UserCheckBean>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<UserCheckBean>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        showTitledDialog(getString(R.string.warm_tips), badModel.message, getString(R.string.determine));
                    }

                    @Override
                    public void onDataParsed(UserCheckBean userCheckBean) {
                        if (userCheckBean.code == 0) {
                            PrefsUtils.clear();
                            showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.password_reset_successfully), getString(R.string.determine), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(currentActivity, LoginCheckActivity.class));
                                }
                            });
                        } else {
                            showTitledDialog(getString(R.string.warm_tips), userCheckBean.message, getString(R.string.determine));
                        }
                    }
                });
    }

}
