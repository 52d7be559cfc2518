/*
 * Shows the activity_test layout and logs each non-null date picked in its DatePickerView; nothing
 * else is stored or sent.
 */
package com.syraro.android.ui.user;

import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.views.DatePickerView;

import java.util.Date;

import lib.log.util.Logger;

public class PersonActivity extends SuperBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initViews() {
        DatePickerView view = findViewById(R.id.datePickerView);
        view.setOnChangeListener(new DatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChanged(Date date) {
                // The listener may deliver null, and that case is ignored.
                if (date != null) {
                    Logger.log(date.toString());
                }
            }
        });
    }
}
