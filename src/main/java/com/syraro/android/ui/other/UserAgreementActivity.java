/*
 * Shows one of two fixed texts in the same title-and-body layout, picked from the intent, with a
 * back icon that closes the screen.
 */
package com.syraro.android.ui.other;

import android.widget.TextView;

import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;

/**
 * 用户协议 / 隐私政策页面：EXTRA_INT 1 为用户协议，2 为隐私政策。
 */
public class UserAgreementActivity extends SuperBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initViews() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvContent = findViewById(R.id.tvContent);
        // Only 2 selects the privacy policy. A missing extra, which defaults to 1, or any other
        // value shows the user agreement.
        if (getIntent().getIntExtra("EXTRA_INT", 1) == 2) {
            tvTitle.setText(R.string.privacy_policy);
            tvContent.setText(R.string.privacy_policy_content);
        } else {
            tvTitle.setText(R.string.user_agreement);
            tvContent.setText(R.string.user_agreement_content);
        }
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }
}
