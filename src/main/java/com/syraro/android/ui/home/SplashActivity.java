/*
 * Launch screen that runs three steps in a fixed order: agreement, then remote config, then the
 * next screen. onCreate first finishes a duplicate launcher instance, then calls checkAgreement().
 * If the user has not yet agreed, checkAgreement() shows a consent dialog, and accepting it calls
 * requestConfig(). requestConfig() sends a signed request. A code of 9999, in either a failure or
 * a parsed response, clears the user and opens the login screen. Any other outcome reaches
 * enterApp(), which waits one second before opening MainActivity or the login screen, depending on
 * login state.
 */
package com.syraro.android.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.OkGo;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.ui.other.UserAgreementActivity;
import com.syraro.android.ui.user.LoginCheckActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.views.ScaleImageLoadingButton;

public class SplashActivity extends AppCompatActivity {

    private void requestConfig(){
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/getconfig"));
        // Tagging the request with this activity lets it be cancelled by that tag.
        OkGo.<ConfigModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ConfigModel>(signModel){

                    @Override
                    public void onFailure(ErrorModel badModel) {
                        if (badModel.code == 9999) {
                            CommonUtils.clearUser();
                            startActivity(new Intent(SplashActivity.this, LoginCheckActivity.class));
                            finish();
                        }else{
                            // Any other failure still enters the app, but without storing a new
                            // config.
                            enterApp();
                        }
                    }

                    @Override
                    public void onDataParsed(ConfigModel configModel) {
                        if (configModel.code == 9999) {
                            CommonUtils.clearUser();
                            startActivity(new Intent(SplashActivity.this, LoginCheckActivity.class));
                            finish();
                        }else{
                            // Only a response whose code is not 9999 replaces the app's stored
                            // config.
                            App.getInstance().setConfig(configModel.data);
                            enterApp();
                        }
                    }
                } );
    }

    private void checkAgreement(){
        // Any non-empty stored value counts as agreement, although only "yes" is ever written.
        String agreement = PrefsUtils.getString("agreement", null);
        if(TextUtils.isEmpty(agreement)){
            Dialog dialog = CommonUtils.getDefaultMiddleDialog(this, R.layout.dialog_update_layout);
            // Back presses and outside taps cannot close the dialog, so only the two buttons can
            // dismiss it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView tvMsgTitle = dialog.findViewById(R.id.tvMsgTitle);
            TextView tvMsg = dialog.findViewById(R.id.tvMsg);
            ScaleImageLoadingButton tvCancel = dialog.findViewById(R.id.tvCancel);
            ScaleImageLoadingButton tvDetermine = dialog.findViewById(R.id.tvDetermine);
            tvDetermine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The agreement is stored before the request is sent, so later launches skip
                    // the dialog.
                    PrefsUtils.putString("agreement", "yes");
                    dialog.dismiss();
                    requestConfig();
                }
            });
            // 设置标题
            tvMsgTitle.setText(R.string.dialog_agree_title);
            // 设置内容并为特定部分添加超级链接
            String span1 = getString(R.string.dialog_agree_span1)+getString(R.string.dialog_agree_span11);
            String span2 = getString(R.string.dialog_agree_span2);
            String span3 = getString(R.string.dialog_agree_and);
            String span4 = getString(R.string.dialog_agree_span4);
            String span5 = getString(R.string.dialog_agree_span5);

            tvDetermine.setText(getString(R.string.dialog_agree_agreed));
            tvCancel.setText(getString(R.string.dialog_agree_not_now));
            // 设置带有颜色的文本
            SpannableStringBuilder ssb = new SpannableStringBuilder(span1 + span2 + span3 + span4 + span5);

            // 定义可点击的文本
            ClickableSpan agreementClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                    // UserAgreementActivity receives only this number, 1 here and 2 for the
                    // privacy link, to tell the two links apart.
                    intent.putExtra("EXTRA_INT", 1);
                    startActivity(intent);
                }
            };

            // 定义可点击的文本
            ClickableSpan privacyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                    intent.putExtra("EXTRA_INT", 2);
                    startActivity(intent);
                }
            };
            // 设置可点击的Spanable
            ssb.setSpan(agreementClickableSpan, span1.length(), span1.length() + span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(privacyClickableSpan, span1.length() + span2.length() + span3.length(), span1.length() + span2.length() + span3.length() + span4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置颜色
            ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink_300));
            ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink_300));

            // 应用颜色
            ssb.setSpan(agreementColorSpan, span1.length(), span1.length() + span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(privacyColorSpan, span1.length() + span2.length() + span3.length(), span1.length() + span2.length() + span3.length() + span4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置TextView的text为上面拼接好的内容
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance()); // 必须设置此项，否则点击无效
            tvMsg.setText(ssb);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining stores nothing and closes the activity, so the dialog appears
                    // again on the next launch.
                    finish();
                }
            });
        }else{
            requestConfig();
        }
    }
    private void enterApp() {
        // The Handler uses the looper of the calling thread, and the runnable is delayed by 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user left with the back key during the pause.
                if (isFinishing()) {
                    return;
                }
                if (App.getInstance().isLogin()) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginCheckActivity.class));
                }
                // The splash is finished, so pressing back on the next screen does not return to
                // it.
                SplashActivity.this.finish();
            }
            //增加了一个停顿的效果
        }, 1*1000L);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A launcher MAIN intent arriving when this activity is not the task root means the app's
        // task already exists. Finishing here brings that task forward instead of starting the app
        // over.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        checkAgreement();
    }
}
