/*
 * Second step of sign-in: shows the account that App already holds and sends a login request built
 * from the typed password. It shows the email if there is one, otherwise "+countryCode" and the
 * mobile number. initViews must run first because it loads userInfo, which the login click later
 * reads to choose between the phone and email endpoints. Both request paths share one response
 * rule: code 0 stores the returned user data through App and opens MainActivity. Any other code,
 * or a failed call, shows a dialog with the server message.
 */
package com.syraro.android.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.models.UserModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.ui.home.MainActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.StatusBarUtils;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

public class LoginInputPswActivity extends SuperBaseActivity {

    /**
     * Account snapshot read once in initViews; it stays null until then, and onViewClicked uses it
     * without a check.
     */
    UserInfo userInfo;

    @BindView(R.id.tvPhoneNum)
    TextView tvPhoneNum;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.lbLogin)
    ScaleImageLoadingButton lbLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_for_psw;
    }

    /**
     * 执行手机登录操作
     */
    private void loginWithPhone(String countryCode, String mobile, String password, String regSmsToken) {
        // The key/value pairs go into the SignModel in order, and it carries both the URL and the
        // JSON body; the same instance is handed to SignedCallback for the response.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/login"),
                "countryCode", countryCode,
                        "mobile", mobile,
                        "password", password,
                        "regSmsToken", regSmsToken);
        Logger.log(signModel.toString());
        // tag(this) files the request under this activity in OkGo, and the body is the SignModel
        // params posted as JSON.
        OkGo.<UserModel>post(signModel.url).tag(this).upJson(signModel.params).execute(new SignedCallback<UserModel>(signModel) {
            @Override
            public void onFailure(ErrorModel badModel) {
                showTitledDialog(getString(R.string.warm_tips), badModel.message, getString(R.string.ok));
            }

            @Override
            public void onDataParsed(UserModel userModel) {
                // Code 0 is the only success value; the user data is saved before MainActivity
                // starts, and this screen is not finished, so it stays on the back stack.
                if (userModel.code == 0) {
                    // 登录成功
                    App.getInstance().saveUserInfo(userModel.data);
                    startActivity(new Intent(currentActivity, MainActivity.class));
                } else {
                    showTitledDialog(getString(R.string.warm_tips), userModel.message, getString(R.string.ok));
                }
            }
        });
    }

    /**
     * 执行邮箱登录操作
     */
    private void loginWithEmail(String email, String password, String regSmsToken) {
        // Only email and password go into the request body on this path.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/login"), false, false,
                "email", email,
                        "password", password);
        Logger.log(signModel.toString());
        OkGo.<UserModel>post(signModel.url).tag(this).upJson(signModel.params).execute(new SignedCallback<UserModel>(signModel) {
            @Override
            public void onFailure(ErrorModel badModel) {
                showTitledDialog(getString(R.string.warm_tips), badModel.message, getString(R.string.ok));
            }

            @Override
            public void onDataParsed(UserModel userModel) {
                if (userModel.code == 0) {
                    // 登录成功
                    App.getInstance().saveUserInfo(userModel.data);
                    startActivity(new Intent(currentActivity, MainActivity.class));
                } else {
                    showTitledDialog(getString(R.string.warm_tips), userModel.message, getString(R.string.ok));
                }
            }
        });
    }

    @Override
    protected void initViews() {
        userInfo = App.getInstance().getUserInfo();
        // A null or empty email means phone display; for example, countryCode 1 and mobile 5550100
        // show as "+1  5550100", with two spaces before the number.
        if (TextUtils.isEmpty(userInfo.account.email)) {
            // 手机号登录
            tvPhoneNum.setText("+" + userInfo.account.countryCode + "  " + userInfo.account.mobile);
        } else {
            // 邮箱登录
            tvPhoneNum.setText(userInfo.account.email);
        }
        StatusBarUtils.setStatusBar(this);
    }

    /**
     * One handler serves the back, forgot-password and login taps, dispatched on the tapped view's
     * id.
     */
    @OnClick({R.id.ivBack, R.id.lbLogin, R.id.tvForgetPsw})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvForgetPsw:
                startActivity(new Intent(currentActivity, ForgetPasswordActivity.class));
                break;
            case R.id.lbLogin:
                // The same email test as in initViews picks the endpoint; the typed password is
                // passed only through getMd5, and the token is getMd5 of the mobile number wrapped
                // in fixed text, computed the same way in both branches.
                if (TextUtils.isEmpty(userInfo.account.email)) {
                    // 手机号登录操作
                    loginWithPhone(userInfo.account.countryCode,
                            userInfo.account.mobile,
                            CommonUtils.getMd5(edtPassword.getText().toString()),
                            CommonUtils.getMd5("ymm" + userInfo.account.mobile + "yby"));
                } else {
                    // 邮箱登录
                    loginWithEmail(userInfo.account.email,
                            CommonUtils.getMd5(edtPassword.getText().toString()),
                            CommonUtils.getMd5("ymm" + userInfo.account.mobile + "yby"));
                }
                break;
        }
    }
}
