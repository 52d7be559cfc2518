/*
 * Shows usage statistics in two parts: today's count and time come from local preferences, and the
 * month count, month time and longest session come from a signed POST to the usage endpoint.
 * initViews sets the title and starts the request before it reads preferences. The local values
 * therefore show at once, and the server figures arrive later when onDataParsed calls
 * showUsageData. A failed request only logs the error and posts a toast.
 */
package com.syraro.android.ui.user;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserDataModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

import lib.log.util.Logger;

public class RecordActivity extends SuperBaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTodayUseTime)
    TextView tvTodayUseTime;
    @BindView(R.id.tvTodayUseCount)
    TextView tvTodayUseCount;
    @BindView(R.id.tvMonthUseTime)
    TextView tvMonthUseTime;
    @BindView(R.id.tvMonthUseCount)
    TextView tvMonthUseCount;
    @BindView(R.id.tvMaxUseTime)
    TextView tvMaxUseTime;
    @BindView(R.id.tvTimeTotal)
    TextView tvTimeTotal;

    @Override
    protected int getLayoutId() {
        // Only the exact tag "ru-RU" selects the Russian layout, and both layouts must hold every
        // id the binder looks up.
        return CommonUtils.getMyLanguage().equals("ru-RU") ? R.layout.activity_record_ru : R.layout.activity_record;
    }

    private void loadUsageData() {
        // The request is built from the URL alone, with no extra key/value pairs.
        SignModel signModel = new SignModel(ApiConfig.getInstance()
                .buildUrl("v1/account/getusagedata"));
        Logger.log(signModel.toString());
        OkGo.<UserDataModel>post(signModel.url).tag(this).upJson(signModel.params).execute(new SignedCallback<UserDataModel>(signModel) {
            @Override
            public void onFailure(ErrorModel badModel) {
                Logger.log(badModel.toString());
                postTopToastSafe(badModel.message);
            }

            @Override
            public void onDataParsed(UserDataModel useRes) {
                // The parsed body's data bean goes straight to the display step.
                showUsageData(useRes.data);
            }
        });
    }

    /**
     * Renders all three values the same way: the number in grey_0 and normal style, then the unit
     * suffix sized at 8 mm converted to px. Span bounds come from the digit count; for example,
     * totalNumber 42 puts the colour span on indices 0–2 and the size span on the rest.
     */
    private void showUsageData(UserDataModel.DataBean data) {
        long number = data.totalNumber;
        SpannableStringBuilder countSpanBuilder = new SpannableStringBuilder(String.valueOf(number) + getString(R.string.times));
        countSpanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), 0, String.valueOf(number).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        countSpanBuilder.setSpan(new StyleSpan(Typeface.NORMAL), 0, String.valueOf(number).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体（正常，斜体）
        countSpanBuilder.setSpan(new AbsoluteSizeSpan(AutoSizeUtils.mm2px(currentActivity, 8)), String.valueOf(number).length(), countSpanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMonthUseCount.setText(countSpanBuilder);

        // Integer division truncates: 125 becomes 2, shown as "2  min".
        long time = data.totalUseTime / 60;
        SpannableStringBuilder timeSpanBuilder = new SpannableStringBuilder(String.valueOf(time) + "  min");
        timeSpanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), 0, String.valueOf(time).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        timeSpanBuilder.setSpan(new StyleSpan(Typeface.NORMAL), 0, String.valueOf(time).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体（正常，斜体）
        timeSpanBuilder.setSpan(new AbsoluteSizeSpan(AutoSizeUtils.mm2px(currentActivity, 8)), String.valueOf(time).length(), timeSpanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMonthUseTime.setText(timeSpanBuilder);

        // Same rule again, so any longestTime below 60 shows as "0  min".
        long longtime = data.longestTime / 60;
        SpannableStringBuilder longTimeSpanBuilder = new SpannableStringBuilder(String.valueOf(longtime) + "  min");
        longTimeSpanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_0)), 0, String.valueOf(longtime).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        longTimeSpanBuilder.setSpan(new StyleSpan(Typeface.NORMAL), 0, String.valueOf(longtime).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体（正常，斜体）
        longTimeSpanBuilder.setSpan(new AbsoluteSizeSpan(AutoSizeUtils.mm2px(currentActivity, 8)), String.valueOf(longtime).length(), longTimeSpanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMaxUseTime.setText(longTimeSpanBuilder);
    }


    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.records));
        // The request runs asynchronously, so the preference values below are set before any
        // server data arrives.
        loadUsageData();
        // Both today values default to 0 if never stored; the time is formatted by
        // getTodayUseTimeFormat, not divided by 60 as the server values are.
        long todayUseCount = PrefsUtils.getLong("TODAY_USE_COUNT", 0L);
        long todayUseTime = PrefsUtils.getLong("TODAY_USE_TIME", 0L);
        tvTodayUseCount.setText("" + todayUseCount);
        tvTodayUseTime.setText(CommonUtils.getTodayUseTimeFormat(todayUseTime));
    }

    @OnClick(R.id.ivBack)
    public void onViewClicked() {
        finish();
    }
}
