/*
 * Runs the first step of sign-in, asking the server whether a phone number or email is already
 * registered and then opening either the password screen or the SMS registration screen. initViews
 * resets the Bluetooth device and the session, picks a display language, and builds the agreement
 * and privacy text with two tappable links. The submit handler checks the input and passes it to
 * checkPhoneRegistered or checkEmailRegistered. Each check stores a fresh UserInfo in App before
 * it starts the next activity. The sex and birthday dialog leads into the avatar and nickname
 * dialog, which fill the shared userInfo field and then call registerThirdParty.
 */
package com.syraro.android.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.models.CountryModel;
import com.syraro.android.models.RegisterSuccessModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.other.UserAgreementActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.LocaleHelper;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.utils.StatusBarUtils;
import com.syraro.android.views.DatePickerView;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class LoginCheckActivity extends SuperBaseActivity {
    @BindView(R.id.tvBottomText)
    TextView tvBottomText;
    @BindView(R.id.edtPhoneNum)
    EditText edtPhoneNum;
    @BindView(R.id.lbSubmit)
    ScaleImageLoadingButton lbSubmit;
    @BindView(R.id.lbCountryCode)
    ScaleImageLoadingButton sbCountryCode;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    /**
     * Counts taps on the logo; initViews resets it to 0 on every third tap, when the locale toast
     * is shown.
     */
    int logoClickCount = 0;
    @BindView(R.id.tvChangeLanguage)
    TextView tvChangeLanguage;
    /**
     * Set only in initViews to "zh-CN", "ru-RU" or "en-US", and used there to pick the bottom text
     * size.
     */
    String language;
    @BindView(R.id.edtEmail)
    EditText edtEmail;
    @BindView(R.id.llInputEmail)
    LinearLayout llInputEmail;
    /**
     * Account being built by the two registration dialogs, which write gender, birthday, nickname
     * and avatars into its account.
     */
    UserInfo userInfo;
    /**
     * Position in the avatar list that the arrow buttons move and the finish button reads; kept
     * within 0 to size minus 1.
     */
    int avatarIndex = 0;


    /**
     * Posts third-party registration data and calls actionCallback.onSuccess only when the parsed
     * response code is 0. A failure with code 9999 is logged, and other failures only end the
     * request. Both avatar URLs lose the static asset host prefix, so the server receives paths.
     */
    private void registerThirdParty(String openId, String openIdType, String nickName, String gender, String bigAvatar, String smallAvatar, String birth, UserActivity.ActionCallback actionCallback) {
        SignModel signedData = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/thirdregister"), true, false,
                "openid", openId, "type", openIdType, "nickname", nickName, "gender", gender, "avatar", bigAvatar.replace("http://static.assets.example/", ""),
                "smallAvatar", smallAvatar.replace("http://static.assets.example/", ""), "birthday", birth);
        Logger.d(signedData.toString());
        // Tagging the request with this activity lets OkGo look up or cancel it by that tag.
        OkGo.<RegisterSuccessModel>post(signedData.url).tag(this).upJson(signedData.params).execute(new SignedCallback<RegisterSuccessModel>(signedData) {
            @Override
            public void onFailure(ErrorModel errorModel) {
                if (errorModel.code == 9999) {
                    Logger.d(errorModel.message);
                }
            }

            @Override
            public void onDataParsed(RegisterSuccessModel registerSuccessModel) {
                if (registerSuccessModel.code == 0) {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Asks the server whether countryCode plus mobile is registered. Every outcome restores the
     * submit button's label, since onClick switched it to loading.
     */
    private void checkPhoneRegistered(String countryCode, String mobile) {
        SignModel signedData = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/checkisregister"), true,
                "countryCode", countryCode, "mobile", mobile);
        Logger.e(signedData.toString());
        OkGo.<UserCheckBean>post(signedData.url).tag(this).upJson(signedData.params).execute(new SignedCallback<UserCheckBean>(signedData) {
            @Override
            public void onFailure(ErrorModel bad) {
                lbSubmit.showLabel();
            }

            @Override
            public void onDataParsed(UserCheckBean userCheckBean) {
                // A code of -1 means the check was rejected, and the server's message is shown in
                // a dialog. Any other code counts as an answer: 0 goes to the password screen and
                // anything else goes to SMS registration.
                if (userCheckBean.code != -1) {
                    lbSubmit.showLabel();
                    // Replaces the App-wide user with one that holds only the phone account, so
                    // the next screen reads the number from App instead of from intent extras.
                    UserInfo userInfo = new UserInfo();
                    UserInfo.AccountBean accountBean = new UserInfo.AccountBean();
                    accountBean.countryCode = countryCode;
                    accountBean.mobile = mobile;
                    userInfo.account = accountBean;
                    App.getInstance().setUserInfo(userInfo);
                    if (userCheckBean.code == 0) {
                        startActivity(new Intent(currentActivity, LoginInputPswActivity.class));
                    } else {
                        startActivity(new Intent(currentActivity, RegisterSmsActivity.class));
                    }
                } else {
                    lbSubmit.showLabel();
                    showTitledDialog(getString(R.string.warm_tips), userCheckBean.message, getString(R.string.determine));
                }
            }
        });
    }

    /**
     * Works like checkPhoneRegistered, but for an email address.
     */
    private void checkEmailRegistered(String email) {
        SignModel signedData = new SignModel(ApiConfig.getInstance().buildUrl("v1/email/checkisregister"), true, false, "email", email);
        Logger.e(signedData.toString());
        OkGo.<UserCheckBean>post(signedData.url).tag(this).upJson(signedData.params).execute(new SignedCallback<UserCheckBean>(signedData) {
            @Override
            public void onFailure(ErrorModel errorModel) {
                lbSubmit.showLabel();
            }

            @Override
            public void onDataParsed(UserCheckBean userCheckBean) {
                if (userCheckBean.code != -1) {
                    lbSubmit.showLabel();
                    UserInfo userInfo = new UserInfo();
                    UserInfo.AccountBean accountBean = new UserInfo.AccountBean();
                    // The country code is set to an empty string instead of being left unset,
                    // because this account is email only.
                    accountBean.countryCode = "";
                    accountBean.email = email;
                    userInfo.account = accountBean;
                    App.getInstance().setUserInfo(userInfo);
                    if (userCheckBean.code == 0) {
                        startActivity(new Intent(currentActivity, LoginInputPswActivity.class));
                    } else {
                        Intent intent = new Intent(currentActivity, RegisterSmsActivity.class);
                        // EXTRA_INT 1 tells RegisterSmsActivity that the account is email based;
                        // the phone path starts it without this extra.
                        intent.putExtra("EXTRA_INT", 1);
                        startActivity(intent);
                    }
                } else {
                    lbSubmit.showLabel();
                    showTitledDialog(getString(R.string.warm_tips), userCheckBean.message, getString(R.string.determine));
                }
            }
        });
    }

    /**
     * Shows the avatar and nickname dialog for the current userInfo, with avatars filtered by the
     * gender chosen in showSexBirthDialog. It needs userInfo.account to be set, and it needs the
     * config avatar list.
     */
    private void showAvatarDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_select_avatar_name);
        ScaleImageLoadingButton sbLeft = dialog.findViewById(R.id.sbLeft);
        ScaleImageLoadingButton sbRight = dialog.findViewById(R.id.sbRight);
        ViewPager2 viewPagerAvatar = dialog.findViewById(R.id.viewPagerAvatar);
        EditText edtNickname = dialog.findViewById(R.id.edtNickname);
        List<ConfigModel.ConfigBean.AvatarUrlBean> avatarUrl = CommonUtils.getSexAvatar(userInfo.account.gender, App.getInstance().getConfig().avatarUrl);
        AvatarAdapter avatarAdapter = new AvatarAdapter(R.layout.item_avatar_image, avatarUrl);
        viewPagerAvatar.setAdapter(avatarAdapter);
        // Keeps up to five pages on each side of the current one alive, so nearby avatar images
        // don't reload as the user pages.
        viewPagerAvatar.setOffscreenPageLimit(5);
        View flMoreBtn = dialog.findViewById(R.id.flMoreBtn);
        flMoreBtn.setVisibility(View.GONE);
        sbLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving left from 0 goes to -1, is put back to 0, and the pager is not moved.
                avatarIndex--;
                if (avatarIndex < 0) {
                    avatarIndex = 0;
                } else {
                    viewPagerAvatar.setCurrentItem(avatarIndex);
                }
            }
        });

        sbRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarIndex++;
                // With 3 avatars and index 2, a tap makes the index 3, which equals the size, so
                // it goes back to 2 and the pager stays put.
                if (avatarIndex == avatarUrl.size()) {
                    avatarIndex--;
                } else {
                    viewPagerAvatar.setCurrentItem(avatarIndex);
                }
            }
        });
        ScaleImageLoadingButton btnFinish = dialog.findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname stops the step with a prompt, and the loading state is not
                // shown.
                if (TextUtils.isEmpty(edtNickname.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.input_nick_name), getString(R.string.determine));
                    return;
                }
                userInfo.account.nickname = edtNickname.getText().toString();
                // Reads the big and small URLs from the same list entry, so the two avatars always
                // match.
                userInfo.account.avatar = avatarUrl.get(avatarIndex).big;
                userInfo.account.smallAvatar = avatarUrl.get(avatarIndex).small;
                btnFinish.showLoading();
                UserInfo.AccountBean account = userInfo.account;
                registerThirdParty(account.openid, account.openid_type, account.nickname, account.gender, account.avatar, account.smallAvatar, account.birthday, new UserActivity.ActionCallback() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        btnFinish.showLabel();
                    }
                });
            }
        });
    }

    /**
     * First registration dialog: it collects gender and birthday into userInfo.account, then opens
     * showAvatarDialog.
     */
    private void showSexBirthDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_select_sex_birth);
        LinearLayout llMale = dialog.findViewById(R.id.llMale);
        LinearLayout llFemale = dialog.findViewById(R.id.llFemale);
        llMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen row fades to full opacity and the other to half, so the choice is
                // shown without a separate selected state.
                llMale.animate().alpha(1.0f);
                llFemale.animate().alpha(0.5f);
                // The llMale row stores gender "2" and the llFemale row stores "1"; these are the
                // values passed to getSexAvatar and sent as "gender".
                userInfo.account.gender = "2";
            }
        });
        llFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMale.animate().alpha(0.5f);
                llFemale.animate().alpha(1.0f);
                userInfo.account.gender = "1";
            }
        });
        DatePickerView datePickerView = dialog.findViewById(R.id.datePickerView);
        ScaleImageLoadingButton btnNext = dialog.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats the birthday as eight digits, for example 20000131, which is the form
                // sent as "birthday".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                String birthday = simpleDateFormat.format(datePickerView.getTime());
                userInfo.account.birthday = birthday;
                // The birthday is saved before the gender check, so a rejected tap still keeps the
                // chosen date.
                if (userInfo.account.gender == null) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.gender), getString(R.string.determine));
                    return;
                }
                dialog.dismiss();
                showAvatarDialog();
            }
        });

    }

    @Override
    protected void initViews() {
        // Resets the Bluetooth device and logs out first, so this screen always starts with no
        // device and no session.
        BleController.getInstance().resetDevice();
        App.logout(this);
        StatusBarUtils.setStatusBar(this);
        // Pre-fills the last saved mobile number, if there is one. The email-only layout below
        // hides the phone row and clears it again, so the hidden number cannot block an email.
        String mobile = PrefsUtils.getString("mobile", null);
        if (!TextUtils.isEmpty(mobile)) {
            edtPhoneNum.setText(mobile);
        }
        String savedLanguage = LocaleHelper.getSavedLanguage(this);
        // A missing saved language counts as "zh-CN". Any saved value other than "zh-CN" and
        // "ru-RU" is treated as "en-US".
        if (TextUtils.isEmpty(savedLanguage)) {
            language = "zh-CN";
        } else {
            language = savedLanguage.equals("zh-CN") || savedLanguage.equals("ru-RU") ? savedLanguage : "en-US";
        }
        if (language.equals("ru-RU")) {
            // Russian text uses a smaller size for the bottom line, 14 mm converted to pixels by
            // AutoSizeUtils.
            tvBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 14));
        }
        // Without LinkMovementMethod, the ClickableSpans below would draw but would not receive
        // taps.
        tvBottomText.setMovementMethod(LinkMovementMethod.getInstance());
        String pleaseRead = getString(R.string.please_read_user);
        String userAgreement = getString(R.string.user_agreement);
        String andText = getString(R.string.and);
        String privacyPolicy = getString(R.string.privacy_policy);
        // Span ranges come from the lengths of the joined parts. With lengths 6, 4, 1 and 4, the
        // agreement covers [6,10) and the privacy policy covers [11,15).
        SpannableStringBuilder ssb = new SpannableStringBuilder(pleaseRead + userAgreement + andText + privacyPolicy);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(currentActivity, UserAgreementActivity.class);
                // EXTRA_INT 1 opens the user agreement in UserAgreementActivity, and the second
                // link uses 2 for the privacy policy.
                intent.putExtra("EXTRA_INT", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);//去除下划线
            }
        }, pleaseRead.length(), (pleaseRead + userAgreement).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color and bold use the same range as the link, so only the link text is styled.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_app_pink)), pleaseRead.length(), (pleaseRead + userAgreement).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), pleaseRead.length(), (pleaseRead + userAgreement).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(currentActivity, UserAgreementActivity.class);
                intent.putExtra("EXTRA_INT", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);//去除下划线
            }
        }, (pleaseRead + userAgreement + andText).length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_app_pink)), (pleaseRead + userAgreement + andText).length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), (pleaseRead + userAgreement + andText).length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvBottomText.setText(ssb);
        // Sets the base text color for the whole line, not only for the two spans.
        tvBottomText.setTextColor(getResources().getColor(R.color.color_app_pink));
        lbSubmit.showLabel();
        findViewById(R.id.flLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoClickCount++;
                // Every third tap on the logo shows a toast with the app's language check and the
                // system locale and country.
                if (logoClickCount >= 3) {
                    logoClickCount = 0;
                    String appMyLanguage = CommonUtils.getMyLanguage();
                    postTopToast("应用判断为:" + appMyLanguage+"系统:" + Locale.getDefault().toString() + " country " + Locale.getDefault().getCountry() + "/  international/203.0.113." );
                }
            }
        });
        llInputEmail.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the phone row's space in the layout, while GONE on the separator removes
        // its space.
        findViewById(R.id.llCheckPhone).setVisibility(View.INVISIBLE);
        // Clearing the phone field means that, with the phone row hidden, submit can only take the
        // email path.
        edtPhoneNum.setText("");
        findViewById(R.id.tv_or).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used when CountryActivity is started from the country code
        // button. The picked CountryModel arrives in "EXTRA_OBJECT", and its code becomes the
        // button text.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            CountryModel countryModel = (CountryModel) data.getSerializableExtra("EXTRA_OBJECT");
            sbCountryCode.setText(countryModel.code);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_check;
    }

    @OnClick({R.id.lbSubmit,
            R.id.lbCountryCode,
            R.id.tvLoginByWX,
            R.id.tvLoginByQQ,
            R.id.tvChangeLanguage,
    })
    public void onClick(View view) {
        // Called through ButterKnife's debounced listeners for the bound views.
        switch (view.getId()) {
            case R.id.lbSubmit:
                // The checks run in this order: agreement accepted, at least one field filled, and
                // not both filled. Only then does the button show loading.
                if (!checkbox.isChecked()) {
                    showSimpleDialog(getString(R.string.please_check_on), getString(R.string.determine));
                    return;
                }
                if (TextUtils.isEmpty(edtPhoneNum.getText()) && TextUtils.isEmpty(edtEmail.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.phone_no), getString(R.string.determine));
                    return;
                }
                if (!TextUtils.isEmpty(edtPhoneNum.getText()) && !TextUtils.isEmpty(edtEmail.getText())) {
                    showTitledDialog(getString(R.string.warm_tips), getString(R.string.only_one_accent), getString(R.string.determine));
                    return;
                }
                lbSubmit.showLoading();
                if (TextUtils.isEmpty(edtEmail.getText())) {
                    // The "+" is stripped from the country code, so "+7" is sent as "7".
                    checkPhoneRegistered(sbCountryCode.getText().replace("+", ""), edtPhoneNum.getText().toString());
                } else if (TextUtils.isEmpty(edtPhoneNum.getText())) {
                    checkEmailRegistered(edtEmail.getText().toString());
                }

                break;
            case R.id.lbCountryCode:
                startActivityForResult(new Intent(currentActivity, CountryActivity.class), 100);
                break;
            case R.id.tvChangeLanguage:
                CommonUtils.showLanguageDialogA(this);
                break;
            default:
                break;
        }
    }


}
