/*
 * Drives a password reset for the stored account. initViews reads UserInfo from App and picks
 * email mode if the account has an email, otherwise phone mode with the country code and number
 * filled in. The send button asks the server to send a code by email or SMS. Any parsed reply
 * starts a 60-second countdown that disables the button. Next writes the typed code into
 * userInfo.account.code and then opens SetNewPasswordActivity.
 */
package com.syraro.android.ui.user;

import android.content.Intent;
import android.os.CountDownTimer;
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
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.StatusBarUtils;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

// 忘记密码页面
public class ForgetPasswordActivity extends SuperBaseActivity {

    @BindView(R.id.lbCountryCode)
    ScaleImageLoadingButton lbCountryCode;
    @BindView(R.id.edtPhoneNum)
    EditText edtPhoneNum;
    @BindView(R.id.slbGetSMS)
    ScaleImageLoadingButton slbGetSMS;
    @BindView(R.id.slbNext)
    ScaleImageLoadingButton slbNext;
    @BindView(R.id.edtVCode)
    EditText edtVCode;
    @BindView(R.id.tvPhoneEmail)
    TextView tvPhoneEmail;

    /**
     * Read once in initViews. Both code requests take the address or number from this object, not
     * from the input views.
     */
    UserInfo userInfo;

    /**
     * Only one countdown exists at a time: startCountDown cancels any previous one, and onDestroy
     * cancels the last.
     */
    CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
    }

    int mode; // 0 - PhoneNum, 1 - Email

    /**
     * time is in milliseconds and ticks come every 1000 ms. Labels round down, so 42700 ms left
     * shows "42s".
     */
    private void startCountDown(int time) {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The null check skips updates once the binding has cleared slbGetSMS.
                    if (slbGetSMS != null) {
                        slbGetSMS.setEnabled(false);
                        slbGetSMS.setText((millisUntilFinished / 1000) + "s");
                    }
                }

                @Override
                public void onFinish() {
                    if (slbGetSMS != null) {
                        // When the countdown ends, the button is enabled again and relabelled for
                        // resending.
                        slbGetSMS.setEnabled(true);
                        slbGetSMS.setText(getString(R.string.resend_verification_code));
                    }
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmailCode(String email) {
        SignModel mod = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/sendforgotpasswordsms"), false, false, "email", email);

        Logger.log(mod.toString());

        OkGo.<UserCheckBean>post(mod.url).tag(this)
                .upJson(mod.params)
                .execute(new SignedCallback<UserCheckBean>(mod) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        Logger.log(badModel.toString());
                        // On an error the server's message appears as a top toast and no countdown
                        // starts, so the button stays usable.
                        postTopToastSafe(badModel.message);
                    }

                    @Override
                    public void onDataParsed(UserCheckBean userCheckBean) {
                        // Any parsed reply starts the countdown; the UserCheckBean contents are
                        // not checked.
                        startCountDown(60000);
                    }
                });
    }

    private void sendSmsCode(String countryCode, String mobile) {
        // The request sends countryCode, mobile and forgotSmsToken. The token is the MD5 of the
        // mobile number placed between a fixed prefix and a fixed suffix.
        SignModel mod = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/sendforgotpasswordsms"),
                "countryCode", countryCode,
                "mobile", mobile,
                "forgotSmsToken", CommonUtils.getMd5("SALT_PREFIX" + mobile + "SALT_SUFFIX")
        );

        Logger.log(mod.toString());

        OkGo.<UserCheckBean>post(mod.url).tag(this)
                .upJson(mod.params)
                .execute(new SignedCallback<UserCheckBean>(mod) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        Logger.log(badModel.toString());
                        postTopToastSafe(badModel.message);
                    }

                    @Override
                    public void onDataParsed(UserCheckBean userCheckBean) {
                        startCountDown(60000);
                    }
                });
    }

    @Override
    protected void initViews() {
        userInfo = App.getInstance().getUserInfo();
        // Any non-empty email selects email mode, even when the account also has a mobile number.
        if (TextUtils.isEmpty(userInfo.account.email)) {
            mode = 0;
            findViewById(R.id.llPhoneInput).setVisibility(View.VISIBLE);
            tvPhoneEmail.setVisibility(View.GONE);
            // The country code is shown with a leading "+", so 44 appears as "+44".
            lbCountryCode.setText("+" + userInfo.account.countryCode);
            edtPhoneNum.setText(userInfo.account.mobile);
        } else {
            mode = 1;
            findViewById(R.id.llPhoneInput).setVisibility(View.GONE);
            tvPhoneEmail.setVisibility(View.VISIBLE);
            tvPhoneEmail.setText(userInfo.account.email);
        }
        StatusBarUtils.setStatusBar(this);
    }

    @OnClick({R.id.ivBack, R.id.lbCountryCode, R.id.slbGetSMS, R.id.slbNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.slbGetSMS:
                // Mode 1 sends the code to the account's email; any other mode sends it to the
                // account's country code and mobile.
                if (mode == 1) {
                    sendEmailCode(userInfo.account.email);
                } else {
                    sendSmsCode(userInfo.account.countryCode, userInfo.account.mobile);
                }
                break;
            case R.id.slbNext:
                // An empty code field stops here with a tips dialog, and nothing is stored.
                if (TextUtils.isEmpty(edtVCode.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.pl_enter_verification_code), getString(R.string.determine));
                    return;
                }
                // The typed code is parsed as a decimal int, so leading zeros are lost: "0123" is
                // stored as 123.
                userInfo.account.code = Integer.valueOf(edtVCode.getText().toString());
                startActivity(new Intent(currentActivity, SetNewPasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from reaching the destroyed screen's button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
