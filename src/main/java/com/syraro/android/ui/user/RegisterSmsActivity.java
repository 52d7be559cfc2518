/*
 * Runs the sign-up code step: it sends a verification code to the account's phone or email, then
 * checks the four-digit code the user enters against the server. initViews reads the registration
 * type from the intent and the account from App, then sends the first code at once. Each send
 * hides the resend button and disables Next. When the send succeeds, it stores the returned
 * SmsInfo, enables Next and starts a 60-second countdown that brings the resend button back when
 * it ends. A finished code entry or a press of Next posts the code to the matching check endpoint.
 * On success the code is written into the account and RegisterActivity starts with the same type.
 */
package com.syraro.android.ui.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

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
import com.syraro.android.models.SmsModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.views.PassWordLayout;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class RegisterSmsActivity extends SuperBaseActivity {

    @BindView(R.id.tvPhoneNum)
    TextView tvPhoneNum;
    @BindView(R.id.btnResendSms)
    ScaleImageLoadingButton btnResendSms;
    @BindView(R.id.btnNext)
    ScaleImageLoadingButton btnNext;
    @BindView(R.id.pswLayout)
    PassWordLayout passWordLayout;

    @BindView(R.id.tvSmsMsg)
    TextView tvSmsMsg;

    @BindView(R.id.tvIsSendCodeBy)
    TextView tvIsSendCodeBy;

    /**
     * Holds the resend countdown so onDestroy can cancel it; each successful send assigns a new
     * timer here.
     */
    CountDownTimer countDownTimer;

    UserInfo userInfo;

    /**
     * Stays null until a send response with code 0 arrives; both verify triggers (code entry and
     * Next) return early while it is null.
     */
    SmsModel.SmsInfo smsInfo = null;

    /**
     * Only the value 1 selects the email path; any other value, including the default 0, takes the
     * phone path in every branch below.
     */
    int regType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_sms;
    }

    @Override
    protected void initViews() {
        regType = getIntent().getIntExtra("EXTRA_INT", 0);//0 手机注册，1 邮箱注册
        userInfo = App.getInstance().getUserInfo();
        tvPhoneNum.setText("+" + userInfo.account.countryCode + "  " + userInfo.account.mobile);
        if (regType == 1) {
            tvIsSendCodeBy.setText(R.string.is_send_code_by_email);
            tvPhoneNum.setText(userInfo.account.email);
        } else {
            tvIsSendCodeBy.setText(R.string.code_directed_to);
            tvPhoneNum.setText("+" + userInfo.account.countryCode + "  " + userInfo.account.mobile);
        }
        btnResendSms.setText(getString(R.string.resend_verification_code));
        btnResendSms.setTextViewColor(R.color.color_app_pink);
        // The 11 dp size is converted to pixels for the current screen before it reaches the
        // button.
        btnResendSms.setTextSize(AutoSizeUtils.dp2px(currentActivity, 11));
        btnNext.setTextViewColor(R.color.grey_0);
        btnNext.setText(getString(R.string.next));
        passWordLayout.setPwdChangeListener(new PassWordLayout.OnPwdChangeListener() {
            @Override
            public void onPwdChanged(String psd) {

            }

            @Override
            public void onPwdComplete(String psd) {
                // A code completed before any send has succeeded is ignored, because smsInfo is
                // assigned only in the success branch of sendPhoneSms or sendEmailSms.
                if (smsInfo == null) return;
                if (regType == 1) {
                    verifyEmailCode(userInfo.account.email, psd);
                } else {
                    verifyPhoneCode(userInfo.account.countryCode, userInfo.account.mobile, psd);
                }
            }

            @Override
            public void onPwdCleared() {

            }
        });

        // Sends the first code as soon as the screen opens, so the user does not need to press
        // resend to get it.
        if (regType == 1) {
            resendEmailSms();
        } else {
            resendPhoneSms();
        }
    }


    /**
     * Posts the code with the country code and mobile to the phone check endpoint; the callback is
     * built with the same SignModel that supplies the URL and JSON body. Request failures go to
     * onFailure, and a parsed reply with a nonzero code shows its message in a dialog.
     */
    private void verifyPhoneCode(String countryCode, String phoneNum, String code) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/checkcodebeforereg"), "code",
                code, "countryCode", countryCode, "mobile", phoneNum);
        Logger.d(signModel.toString());
        OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ErrorModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        showTitledDialog(getString(R.string.dialog_tips), badModel.message, getString(R.string.determine));
                    }

                    @Override
                    public void onDataParsed(ErrorModel baseModel) {
                        // Code 0 means the server accepted the code. Storing it in the account
                        // lets later screens send it again: SetNewPasswordActivity sends
                        // account.code in its reset requests.
                        if (baseModel.code == 0) {
                            //校验短信成功,跳转到完善信息页面
                            App.getInstance().getUserInfo().account.code = Integer.valueOf(code);
                            Intent intent = new Intent(currentActivity, RegisterActivity.class);
                            // Passes 0, the phone type this screen was opened with, on to
                            // RegisterActivity; the email path passes 1.
                            intent.putExtra("EXTRA_INT", 0);
                            startActivity(intent);
                        } else {
                            showTitledDialog(getString(R.string.dialog_tips), baseModel.message, getString(R.string.determine));
                        }
                    }
                });

    }

    /**
     * Email counterpart of verifyPhoneCode, sending only the email and the code; the success and
     * error handling are the same.
     */
    private void verifyEmailCode(String emailAddress, String code) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/checkcodebeforereg"), false, false, "email",
                emailAddress, "code", code);
        Logger.d(signModel.toString());
        OkGo.<ErrorModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ErrorModel>(signModel) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        showTitledDialog(getString(R.string.dialog_tips), badModel.message, getString(R.string.determine));
                    }

                    @Override
                    public void onDataParsed(ErrorModel baseModel) {
                        if (baseModel.code == 0) {
                            //校验短信成功,跳转到完善信息页面
                            App.getInstance().getUserInfo().account.code = Integer.valueOf(code);
                            Intent intent = new Intent(currentActivity, RegisterActivity.class);
                            intent.putExtra("EXTRA_INT", 1);
                            startActivity(intent);
                        } else {
                            showTitledDialog(getString(R.string.dialog_tips), baseModel.message, getString(R.string.determine));
                        }
                    }
                });

    }

    /**
     * The ButterKnife binder routes clicks on the back, resend and Next views here.
     */
    @OnClick({R.id.ivBack, R.id.btnResendSms, R.id.btnNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnResendSms:
                if (regType == 1) {
                    resendEmailSms();
                } else {
                    resendPhoneSms();
                }
                break;
            case R.id.btnNext:
                // Next does nothing until a send has succeeded. Any entry whose length is not
                // exactly 4 shows the error_code dialog and sends no request; for example, "123"
                // stops here.
                if (smsInfo == null) return;
                String psd = passWordLayout.getPassString();
                if (psd.length() != 4) {
                    showTitledDialog(getString(R.string.dialog_tips), getString(R.string.error_code), getString(R.string.determine));
                    return;
                }
                if (regType == 1) {
                    verifyEmailCode(userInfo.account.email, psd);
                } else {
                    verifyPhoneCode(userInfo.account.countryCode, userInfo.account.mobile, psd);
                }
                break;
        }
    }

    /**
     * The request starts first. The wait message, the disabled Next button and the hidden resend
     * button are applied at once, before any reply. Only the failure callback or the end of the
     * countdown shows the resend button again.
     */
    private void resendEmailSms() {
        String emailAddress = userInfo.account.email;
        sendEmailSms(emailAddress);
        tvSmsMsg.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
        btnResendSms.setVisibility(View.GONE);

    }

    /**
     * On code 0 it posts the sent toast through runOnUiThread, stores smsInfo, enables Next and
     * starts a 60 × 1000 = 60000 ms countdown.
     */
    private void sendEmailSms(String emailAddress) {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/sendregsms"), false, false, "email", emailAddress);
        Logger.d(signModel.toString());
        OkGo.<SmsModel>post(signModel.url).
                tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<SmsModel>(signModel) {
                    @Override
                    public void onDataParsed(SmsModel smsModel) {
                        // A nonzero code is passed to onFailure, so a rejected send shows the same
                        // dialog and resets the buttons the same way as a failed request.
                        if (smsModel.code != 0) {
                            onFailure(smsModel);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postTopToastSafe(getString(R.string.code_send));
                            }
                        });
                        Logger.d(smsModel.toString());
                        smsInfo = smsModel.data;
                        btnNext.setEnabled(true);
                        startCountDown(60 * 1000);
                    }

                    @Override
                    public void onFailure(ErrorModel badModel) {
                        showTitledDialog(getString(R.string.dialog_tips), badModel.message, getString(R.string.determine));
                        // Hides the countdown text and shows resend again, so after a failure the
                        // user can retry right away without waiting.
                        tvSmsMsg.setVisibility(View.GONE);
                        btnResendSms.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Phone counterpart of sendEmailSms. It posts countryCode, mobile and the derived token to the
     * phone send endpoint and handles the reply the same way.
     */
    private void sendPhoneSms(String countryCode, String mobile) {
        // regSmsToken is the MD5 of the mobile number wrapped in fixed prefix and suffix
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/sendregsms"),
                "countryCode", countryCode, "mobile", mobile, "regSmsToken", CommonUtils.getMd5("ymm" + mobile + "yby"));
        Logger.d(signModel.toString());
        OkGo.<SmsModel>post(signModel.url).
                tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<SmsModel>(signModel) {
                    @Override
                    public void onDataParsed(SmsModel smsModel) {
                        if (smsModel.code != 0) {
                            onFailure(smsModel);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postTopToastSafe(getString(R.string.code_send));
                            }
                        });
                        Logger.d(smsModel.toString());
                        smsInfo = smsModel.data;
                        btnNext.setEnabled(true);
                        startCountDown(60 * 1000);
                    }

                    @Override
                    public void onFailure(ErrorModel badModel) {
                        showTitledDialog(getString(R.string.dialog_tips), badModel.message, getString(R.string.determine));
                        tvSmsMsg.setVisibility(View.GONE);
                        btnResendSms.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Reads the country code and mobile from the account, then applies the same immediate UI
     * changes as resendEmailSms.
     */
    private void resendPhoneSms() {
        UserInfo.AccountBean accountBean = userInfo.account;
        sendPhoneSms(accountBean.countryCode, accountBean.mobile);
        tvSmsMsg.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
        btnResendSms.setVisibility(View.GONE);
    }


    /**
     * Ticks once per second until millis runs out. Integer division truncates the remaining time,
     * so 59999 ms shows as 59. Any exception thrown while building or starting the timer is caught
     * and printed.
     */
    private void startCountDown(int millis) {
        try {
            countDownTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The null checks cover ticks that arrive after unbind has set the bound views
                    // to null.
                    if (tvSmsMsg != null) {
                        tvSmsMsg.setText(millisUntilFinished / 1000 + getString(R.string.resend_code));
                    }
                }

                @Override
                public void onFinish() {
                    if (tvSmsMsg != null) {
                        tvSmsMsg.setVisibility(View.GONE);
                        btnResendSms.setVisibility(View.VISIBLE);
                    }
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling stops further ticks and onFinish after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
