/*
 * Runs a two-page account-cancellation screen. At start it shows the first page, disables resend
 * and loads account info to fill a greeting with the nickname and day count. When the agreement
 * box is checked, the send-code button moves to the SMS page, disables submit and requests a
 * logoff SMS. A successful send starts a 60-second countdown, and resend is enabled when it ends.
 * A 4-character code enables submit, which posts the code. After the user confirms success, the
 * device is reset, the stored user is cleared and the app restarts. A separate button posts a
 * logoff submission instead.
 */
package com.syraro.android.ui.user;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.DaysModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.LocaleHelper;
import com.syraro.android.utils.StatusBarUtils;
import com.syraro.android.views.PassWordLayout;

import lib.log.util.Logger;
import me.jessyan.autosize.utils.AutoSizeUtils;

public class UserLogoffActivity extends SuperBaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.llFirstPage)
    LinearLayout llFirstPage;
    @BindView(R.id.llSMSPage)
    LinearLayout llSMSPage;
    @BindView(R.id.tvUserText)
    TextView tvUserText;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.codeLayout)
    PassWordLayout codeLayout;
    @BindView(R.id.tvSendMsgOk)
    TextView tvSendMsgOk;
    @BindView(R.id.tvSendMsgTime)
    TextView tvSendMsgTime;
    @BindView(R.id.tvSendLogoff)
    TextView tvSendLogoff;
    /**
     * Read in initViews; only the exact value "ru-RU" changes the layout.
     */
    String language;

    /**
     * Holds the most recent countdown so onDestroy can cancel it; it stays null until a send
     * succeeds.
     */
    CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_logoff;
    }


    //自动注销
    private void autoLogoff(String code) {
        // The entered code goes into the request parameters under the key "code". The same
        // SignModel is handed to the callback, and its params are posted as JSON.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/autologoff"), false, false,
                "code",code);
        PostRequest request = OkGo.post(signModel.url).tag(this);
        request.upJson(signModel.params).execute(new SignedCallback<ErrorModel>(signModel) {
            @Override
            public void onFailure(ErrorModel baseModel) {

            }

            @Override
            public void onDataParsed(ErrorModel resultModel) {
                // A code of 0 is success; any other code shows the server's message in a plain
                // dialog.
                if (resultModel.code==0){
                    showOneButtonDialog(getString(R.string.logoff_logoff_success), getString(R.string.determine), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All three steps run only after the user taps the dialog button. The
                            // device and stored user are cleared before the restart.
                            BleController.getInstance().resetDevice();
                            CommonUtils.clearUser();
                            LocaleHelper.restartApp(currentActivity);
                        }
                    });
                }else{
                    showSimpleDialog(resultModel.message,getString(R.string.determine));
                }
            }
        });
    }

    private void loadAccountInfo() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getaccountinfo"), false, false);
        PostRequest request = OkGo.post(signModel.url).tag(this);
        request.upJson(signModel.params).execute(new SignedCallback<DaysModel>(signModel) {
            @Override
            public void onFailure(ErrorModel baseModel) {

            }

            @Override
            public void onDataParsed(final DaysModel resultModel) {
                // A non-zero code or null data leaves the greeting text as it was.
                if (resultModel.code == 0) {
                    if (resultModel.data != null) {
                        Logger.e(resultModel.data.toString());
                        tvUserText.post(new Runnable() {
                            @Override
                            public void run() {


                                // The text is prefix + nickname + middle text + day count +
                                // closing text, and the two spans below are placed by adding up
                                // those lengths.
                                SpannableString spannableString = new SpannableString(getString(R.string.deal_user) + resultModel.data.nickname + getString(R.string.use_days)
                                        + resultModel.data.regDayNum + getString(R.string.thanks_you)
                                );

                                // Colours only the nickname. Example: a 5-character prefix and
                                // nickname "Ann" give a span from 5 to 8.
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_app_real_pink)), getString(R.string.deal_user).length(), getString(R.string.deal_user).length() + resultModel.data.nickname.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                // Colours only the day count's digits. Continuing the example, a
                                // 10-character middle text gives start 18, and regDayNum 42 ("42",
                                // two characters) gives end 20. EXCLUSIVE_EXCLUSIVE keeps text
                                // inserted at either edge uncoloured.
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_app_real_pink)), getString(R.string.deal_user).length() + resultModel.data.nickname.length() + getString(R.string.use_days).length(), getString(R.string.deal_user).length() + resultModel.data.nickname.length() + getString(R.string.use_days).length() + (resultModel.data.regDayNum + "").length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                tvUserText.setText(spannableString);
                            }
                        });

                    }
                }

            }
        });

    }


    /**
     * time is in milliseconds, and ticks come every 1000 ms.
     */
    private void startCountDown(int time) {

        try {
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {


                    if (null != tvSendMsgTime) {
                        // Integer division rounds down, so 45500 ms left shows "45S".
                        tvSendMsgTime.setText(millisUntilFinished / 1000 + "S");
                    }
                }

                @Override
                public void onFinish() {

                    // Finishing is what re-enables resend after a successful send.
                    if (tvSendMsgTime != null) {
                        tvSendMsgTime.setEnabled(true);
                        tvSendMsgTime.setText(R.string.resend);
                    }


                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendLogoffSms() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/sendlogoffsms"), false, false);
        PostRequest request = OkGo.post(signModel.url).tag(this);
        request.upJson(signModel.params).execute(new SignedCallback<ErrorModel>(signModel) {
            @Override
            public void onFailure(ErrorModel baseModel) {
                // No code was sent: resend is offered again at once, with the reason.
                tvSendMsgTime.setEnabled(true);
                tvSendMsgTime.setText(R.string.resend);
                showSimpleDialog(baseModel.message, getString(R.string.determine));
            }

            @Override
            public void onDataParsed(ErrorModel resultModel) {

                if (resultModel.code == 0) {
                    // 60 * 1000 ms is 60 seconds, during which resend stays disabled.
                    startCountDown(60 * 1000);
                    showMiddleToastSafe(getString(R.string.code_send));
                } else {
                    // A server rejection takes the same path as a transport failure, so it also
                    // re-enables resend and shows the message.
                    onFailure(resultModel);
                }
            }
        });
    }

    @OnClick({R.id.ivBack, R.id.tvSendLogoffCode, R.id.tvSendMsgTime, R.id.tvSendLogoff, R.id.tvOtherType})
    public void onClick(View view) {
        // Only the ids listed in @OnClick reach this switch.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.tvSendLogoff:
                // The code is read at tap time; the button is enabled only while exactly 4
                // characters are entered.
                autoLogoff(codeLayout.getPassString());
                break;
            case R.id.tvOtherType:
                submitLogoff();
                break;
            case R.id.tvSendLogoffCode:
                // If the box is unchecked, the screen stays on the first page and no SMS is
                // requested.
                if (!checkbox.isChecked()) {
                    showMiddleToastSafe(getString(R.string.logoff_agreen_check));
                    return;
                }
                codeLayout.invalidate();
                llFirstPage.setVisibility(View.GONE);
                // GONE frees the first page's space, while initViews hid the SMS page with
                // INVISIBLE.
                llSMSPage.setVisibility(View.VISIBLE);

                //密码键盘按钮初始化
                tvSendLogoff.setEnabled(false);


                // getText returns a CharSequence; joining it with a String yields a plain String,
                // so any styling in that resource is lost.
                tvSendMsgOk.setText(getText(R.string.logoff_logoff_send_success) + CommonUtils.getPhone());
                sendLogoffSms();
                break;
            case R.id.tvSendMsgTime:

                // Disabled before resending; the countdown, or a failed send, makes it tappable
                // again.
                tvSendMsgTime.setEnabled(false);
                sendLogoffSms();
                // The previous entry is cleared because a new code is being sent.
                codeLayout.clearPassword();
                break;
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtils.setStatusBar(this);
        language = CommonUtils.getMyLanguage();
        if (language.equals("ru-RU")) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvSendLogoff.getLayoutParams();
            // AutoSizeUtils converts these 189 by 88 mm units to pixels for the current activity.
            params.width = AutoSizeUtils.mm2px(currentActivity, 189);
            params.height = AutoSizeUtils.mm2px(currentActivity, 88);
            tvSendLogoff.setLayoutParams(params);
        }
        tvTitle.setText(R.string.cancel_an_account);

        llFirstPage.setVisibility(View.VISIBLE);
        llSMSPage.setVisibility(View.INVISIBLE);


        // Resend stays disabled from the start. Only a finished countdown or a failed send enables
        // it.
        tvSendMsgTime.setEnabled(false);
        loadAccountInfo();


        codeLayout.setPwdChangeListener(new PassWordLayout.OnPwdChangeListener() {
            @Override
            public void onPwdCleared() {
                tvSendLogoff.setEnabled(false);
            }

            @Override
            public void onPwdChanged(String str) {
                // Submit is enabled only at exactly 4 characters. Any other length, and onPwdCleared,
                // keep it disabled.
                if (str.length() == 4) {

                    tvSendLogoff.setEnabled(true);

                } else {
                    tvSendLogoff.setEnabled(false);
                }
            }

            @Override
            public void onPwdComplete(String str) {

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != countDownTimer) {
            // Cancelling stops ticks after the screen is gone; the timer is still null if no send
            // ever succeeded.
            countDownTimer.cancel();
        }

    }

    //提交注销申请
    private void submitLogoff() {
        // Both callbacks dismiss the progress indicator, so it closes on failure as well as on
        // success.
        showProgress();
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/submitlogoff"), false, false);
        PostRequest request = OkGo.post(signModel.url).tag(this);
        request.upJson(signModel.params).execute(new SignedCallback<ErrorModel>(signModel) {
            @Override
            public void onFailure(ErrorModel baseModel) {
                dismissProgress();
            }

            @Override
            public void onDataParsed(ErrorModel resultModel) {
                dismissProgress();
                if (resultModel.code == 0) {

                    // A dialog appears only on success; a non-zero code or a failure just closes
                    // the progress indicator.
                    showMaxButtonDialog(getString(R.string.logoff_by_server), getString(R.string.determine), null);

                }
            }
        });
    }


}
